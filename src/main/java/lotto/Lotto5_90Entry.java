package lotto;

import io.realm.RealmList;

/**
 * One line of a 5/90 ticket as it is printed: the bet name, the chosen numbers, the odds, the
 * stake, what the line can win and its prize level.
 */
public class Lotto5_90Entry {
    public String label;
    /**
     * A RealmList made with new holds the numbers in memory, with no Realm behind it.
     */
    public RealmList<Integer> numbers;
    public int odds;
    public int stake;
    public long potentialWinnings;
    public int prizeLevel;
}
