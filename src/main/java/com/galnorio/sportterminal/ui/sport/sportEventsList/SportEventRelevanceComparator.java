package com.galnorio.sportterminal.ui.sport.sportEventsList;

import com.galnorio.common.model.event.Event;

import app.data.RealmProvider;

import java.util.Comparator;

/**
 * A comparator for sorting events by relevance of search term matches.
 * Events with higher relevance (more matches in more important fields) appear first.
 */
public class SportEventRelevanceComparator implements Comparator<SportEventItem>
{
    /**
     * Fixed for the comparator's lifetime. Scoring uses a lowercased, trimmed copy.
     */
    private final String searchText;

    public SportEventRelevanceComparator(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Calculate relevance score for an event based on search text matches.
     * 
     * @param event The event to score
     * @param searchText The search text to match against
     * @return Relevance score (higher = more relevant)
     */
    private int calculateEventSearchScore(Event event, String searchText)
    {
        // A null or blank search gives every event 0, so all compare equal and a stable sort keeps
        // the input order.
        if (searchText == null || searchText.trim().isEmpty()) {
            return 0;
        }

        int score = 0;
        // Only the search text is trimmed; names are lowercased but not trimmed. Example: home
        // exact (300) + away contains (100) + league starts-with (100) = 500. The maximum is 750.
        String lowerSearchText = searchText.toLowerCase().trim();

        // Home team relevance (highest priority)
        if (event.getHome() != null)
        {
            String homeTeam = event.getHome().toLowerCase();
            if (homeTeam.equals(lowerSearchText)) {
                score += 300; // Exact match - highest score
            } else if (homeTeam.startsWith(lowerSearchText)) {
                score += 200; // Starts with search text
            } else if (homeTeam.contains(lowerSearchText)) {
                score += 100; // Contains search text
            }
        }

        // Away team relevance (high priority)
        if (event.getAway() != null)
        {
            String awayTeam = event.getAway().toLowerCase();
            if (awayTeam.equals(lowerSearchText)) {
                score += 300; // Exact match - highest score
            } else if (awayTeam.startsWith(lowerSearchText)) {
                score += 200; // Starts with search text
            } else if (awayTeam.contains(lowerSearchText)) {
                score += 100; // Contains search text
            }
        }

        // League relevance (medium priority)
        if (event.getLeagueName() != null)
        {
            String leagueName = event.getLeagueName().toLowerCase();
            if (leagueName.equals(lowerSearchText)) {
                score += 150; // Exact league match
            } else if (leagueName.startsWith(lowerSearchText)) {
                score += 100; // League starts with search text
            } else if (leagueName.contains(lowerSearchText)) {
                score += 50; // League contains search text
            }
        }

        return score;
    }

    /**
     * Every comparison queries Realm for both events. An event missing from Realm scores 0 and
     * ranks with the non-matching ones.
     */
    @Override
    public int compare(SportEventItem item1, SportEventItem item2)
    {
        // Get event1 from database
        Event event1 = RealmProvider.getInstance().getRealm().where(Event.class).equalTo("id", item1.getEventId()).findFirst();

        // Get event2 from database
        Event event2 = RealmProvider.getInstance().getRealm().where(Event.class).equalTo("id", item2.getEventId()).findFirst();

        int justificationPriceforEvent1 = 0;
        int justificationPriceforEvent2 = 0;

        // Calculate relevance scores
        if (event1 != null) {
            justificationPriceforEvent1 = calculateEventSearchScore(event1, this.searchText);
        }

        if (event2 != null) {
            justificationPriceforEvent2 = calculateEventSearchScore(event2, this.searchText);
        }

        // Compare by relevance score - HIGHEST score first (most relevant events first)
        if (justificationPriceforEvent1 != justificationPriceforEvent2) {
            // A negative result puts item1 first, so higher scores come first, e.g. 500 vs 300
            // gives -1.
            return justificationPriceforEvent2 > justificationPriceforEvent1 ? 1 : -1;
        }

        // Same relevance score
        return 0;
    }
}
