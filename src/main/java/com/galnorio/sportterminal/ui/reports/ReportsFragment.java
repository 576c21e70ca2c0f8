/*
 * Loads and lists one account report page. newInstance or withPeriod store the period enum in the
 * fragment's arguments. onViewCreated calls sendRequest, and the answer reaches answerReceived or
 * answerFailed, which set m_items and m_error and redraw through display. Subclasses override only
 * periodStart, sendRequest and readItems, so they share this callback and display path.
 */
package com.galnorio.sportterminal.ui.reports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galnorio.sportterminal.GSportsApiManager;
import com.galnorio.sportterminal.R;
import com.galnorio.sportterminal.util.CustomComparator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A page of the account reports: the daily, weekly or monthly totals over the period of its tab,
 * newest first. The statements and transfers pages are built the same way on their own requests.
 */
public class ReportsFragment extends Fragment implements GSportsApiManager.GSPortsApi_answerJson {
    private static final String PERIOD = "period";

    public enum EDaily { TODAY, LAST_SEVEN_DAYS, LAST_THIRTHY_DAYS }

    public enum EWeekly { CURRENT_MONTH, LAST_MONTH, LAST_THREE_MONTHS }

    public enum EMonthly { CURRENT_MONTH, LAST_THREE_MONTHS, LAST_SIX_MONTHS }

    private List<ReportsListItem> m_items = new ArrayList<>();
    private String m_error;

    public static ReportsFragment newInstance(Enum<?> period) {
        return withPeriod(new ReportsFragment(), period);
    }

    /**
     * Generic so that each subclass gets its own type back. Keeping the period in the arguments
     * lets it survive the fragment being recreated.
     */
    static <T extends ReportsFragment> T withPeriod(T fragment, Enum<?> period) {
        Bundle args = new Bundle();
        args.putSerializable(PERIOD, period);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * requireArguments throws when the fragment was made without arguments, so every page must
     * come from newInstance or withPeriod.
     */
    protected Enum<?> getPeriod() {
        return (Enum<?>) requireArguments().getSerializable(PERIOD);
    }

    /** The start of the period: whole days, or whole months for the weekly and monthly reports. */
    protected Date periodStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Enum<?> period = getPeriod();
        // The offset array is indexed by the enum's ordinal, so its order must follow the enum's.
        // For example, LAST_SEVEN_DAYS has ordinal 1, which gives -6 days, so on the 13th the
        // period starts on the 7th at midnight: seven days, counting today.
        if (period instanceof EDaily) {
            calendar.add(Calendar.DAY_OF_MONTH, new int[]{0, -6, -29}[period.ordinal()]);
        } else {
            // Weekly and monthly periods start on the 1st. For example, EMonthly.LAST_SIX_MONTHS
            // has ordinal 2 and subtracts 5 months, so in June the start is 1 January.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            int[] months = period instanceof EWeekly ? new int[]{0, -1, -2} : new int[]{0, -2, -5};
            calendar.add(Calendar.MONTH, months[period.ordinal()]);
        }
        return calendar.getTime();
    }

    protected void sendRequest() {
        // Any period that is neither daily nor weekly is sent as Monthly. The range always ends at
        // the current time.
        String timePeriod = getPeriod() instanceof EDaily ? "Daily" : getPeriod() instanceof EWeekly ? "Weekly" : "Monthly";
        GSportsApiManager.getInstance().sendGetAccountReportsRequest(this, periodStart(), new Date(), timePeriod);
    }

    /** The rows of an answer; the report rows are dated by their "date". */
    protected List<ReportsListItem> readItems(JSONObject answer) {
        List<ReportsListItem> items = new ArrayList<>();
        JSONArray rows = answer.optJSONArray("reports");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            items.add(new ReportsListItem(rows.optJSONObject(i), "date"));
        }
        return items;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reports_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendRequest();
    }

    @Override
    public void answerReceived(GSportsApiManager.ApiRequestToken token, JSONObject answer) {
        m_items = readItems(answer);
        // The rows are sorted with CustomComparator before they are shown. An earlier error is
        // cleared, so the no-data text falls back to no_reports.
        Collections.sort(m_items, new CustomComparator());
        m_error = null;
        display();
    }

    @Override
    public void answerFailed(GSportsApiManager.ApiRequestToken token, Object failure) {
        // Earlier rows are dropped, so the failure text shows instead of stale data.
        m_items = new ArrayList<>();
        m_error = String.valueOf(failure);
        display();
    }

    private void display() {
        View view = getView();
        // The answer can arrive after the view is gone, and then nothing is drawn. A new view
        // sends its own request from onViewCreated.
        if (view == null) {
            return;
        }
        ((ListView) view.findViewById(R.id.reports_list_view)).setAdapter(new ReportsListAdapter(requireContext(), R.layout.reports_list_item, m_items));
        TextView noData = view.findViewById(R.id.reports_no_data);
        noData.setText(m_error != null ? m_error : getString(R.string.no_reports));
        // The text view holds either the error or no_reports, but it is visible only while the
        // list is empty.
        noData.setVisibility(m_items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
