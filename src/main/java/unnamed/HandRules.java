package unnamed;

import java.util.Random;

/**
 * The Dou Di Zhu rules and the two computer seats. A card is a rank letter 'A'..'M' (weakest to
 * strongest) and a suit digit 1..4; "N1" and "N2" are the small and the big joker. A hand or a
 * play is its cards concatenated. Rank indexes are 0..12 for 'A'..'M', 13 for N1 and 14 for N2.
 */
public final class HandRules {
    /**
     * Combination types rankOf reports with fixed codes; every other shape gets its own code
     * from shapeCode.
     */
    private static final int SINGLE = 0;
    private static final int ROCKET = 1;
    private static final int BOMB = 4;
    private static final int RANKS = 15;
    /**
     * Runs (straights, runs of pairs, airplanes) end at 'L': neither 'M' nor a joker joins one.
     */
    private static final int TOP_OF_RUN = 11;
    private Random random = new Random();
    /**
     * The pack for the next deal, back in order after reset.
     */
    private String[] deck = null;

    public HandRules() {
        reset();
    }

    public void reset() {
        this.deck = new String[54];
        // Card i gets rank letter i / 4 and suit i % 4 + 1: i 5 is "B2" and i 51 is "M4".
        for (int i = 0; i < 52; i++) {
            this.deck[i] = "" + (char) ('A' + (i >> 2)) + ((i & 3) + 1);
        }
        this.deck[52] = "N1";
        this.deck[53] = "N2";
    }

    /**
     * reset afterwards restores only the deck; random stays null, so deal and randomInt cannot run
     * again.
     */
    public void release() {
        this.deck = null;
        this.random = null;
    }

    public int randomInt(int n) {
        return this.random.nextInt(n);
    }

    /**
     * Shuffles the pack into three hands of 17 and the 3 extra cards (hands[3]). hands[1] stays
     * in dealing order, the computer hands are stored in mode 1. A good hand gives seat 1 every
     * 'M' and both jokers.
     */
    public String[] deal(boolean goodHand) {
        String[] cards = this.deck;
        // Fisher-Yates in place; the pack keeps the new order, so the next deal reshuffles it
        // unless reset runs.
        for (int i = cards.length - 1; i > 0; i--) {
            swap(cards, i, randomInt(i + 1));
        }
        if (goodHand) {
            // Seat 1 is dealt cards 17..33.
            int slot = 17;
            for (int i = 0; i < cards.length; i++) {
                // Each 'M' or joker outside 17..33 swaps with seat 1's next card that is neither.
                // There are only 6 such cards, so slot stays within 17..33.
                if ((i < 17 || i >= 34) && rankIndex(cards[i], 0) >= 12) {
                    while (rankIndex(cards[slot], 0) >= 12) {
                        slot++;
                    }
                    swap(cards, i, slot);
                }
            }
        }
        String[] hands = new String[4];
        for (int seat = 0; seat < 4; seat++) {
            StringBuffer hand = new StringBuffer();
            // Seats 0..2 take 17 cards each from seat * 17; seat 3 takes the 3 at 51..53.
            for (int i = seat * 17; i < seat * 17 + (seat == 3 ? 3 : 17); i++) {
                hand.append(cards[i]);
            }
            hands[seat] = hand.toString();
        }
        hands[0] = transform(hands[0], 1);
        hands[2] = transform(hands[2], 1);
        return hands;
    }

    /**
     * The same cards sorted: mode 0 (drawing order) strongest first, mode 1 (stored order)
     * weakest first; suits ascend in both.
     */
    public static String transform(String cards, int mode) {
        if (cards == null) {
            return null;
        }
        int count = cards.length() >> 1;
        String[] tokens = new String[count];
        for (int i = 0; i < count; i++) {
            String token = cards.substring(i << 1, (i + 1) << 1);
            int j = i - 1;
            while (j >= 0 && sortKey(token, mode) < sortKey(tokens[j], mode)) {
                tokens[j + 1] = tokens[j];
                j--;
            }
            tokens[j + 1] = token;
        }
        StringBuffer sorted = new StringBuffer();
        for (int i = 0; i < count; i++) {
            sorted.append(tokens[i]);
        }
        return sorted.toString();
    }

    /**
     * {type, rank}: type -1 for anything that is not a legal combination, 0 a single, 1 the
     * rocket, 4 a bomb, and a code of its own for every other shape and length; rank is the
     * highest rank of the main part, 13 for either joker alone.
     */
    public int[] rankOf(String play) {
        int[] cnt = counts(play);
        if (cnt == null) {
            return new int[]{-1, -1};
        }
        int total = play.length() >> 1;
        // N1 and N2 are two different rank indexes, so no shape below fits them; the rocket is
        // read here.
        if (total == 2 && cnt[13] == 1 && cnt[14] == 1) {
            return new int[]{ROCKET, 13};
        }
        // The first fit wins: bigger groups, then longer runs, then fewer kicker cards, then the
        // higher start. "A1A2A3A4B1C1" reads as four 'A' with two single kickers, code 421, rank
        // 0.
        for (int g = 4; g > 0; g--) {
            for (int n = 12; n > 0; n--) {
                for (int w = 0; w < 3; w++) {
                    if (size(g, n, w) != total) {
                        continue;
                    }
                    for (int s = RANKS - n; s >= 0; s--) {
                        if (fits(cnt, g, n, w, s)) {
                            // A lone joker starts at 13 or 14 and both report 13; beats breaks
                            // that tie by the text "N2".
                            return new int[]{shapeCode(g, n, w), Math.min(s + n - 1, 13)};
                        }
                    }
                }
            }
        }
        return new int[]{-1, -1};
    }

    /**
     * A computer seat's claim decision on its dealt hand: [0] its strength in points (jokers,
     * 'M', 'L' and bombs), [1] above 0 when the hand is worth claiming.
     */
    public int[] checkHand(String hand, String beat, int[] rw, String[] rs) {
        int[] cnt = counts(hand);
        // Both jokers and two 'M' give 4 + 3 + 2 * 2 = 11 points, so [1] is 4.
        int points = 4 * cnt[14] + 3 * cnt[13] + 2 * cnt[12] + cnt[11];
        for (int r = 0; r < 12; r++) {
            if (cnt[r] == 4) {
                points += 4;
            }
        }
        return new int[]{points, points - 7};
    }

    /**
     * The play of seat turn: it leads when lastTurn == turn (never null), otherwise it beats
     * lastGuess or passes (null). A seat whose partner made the last play lets it stand unless it
     * can go out. With commit the cards leave hands[turn].
     */
    public String chooseGuess(int turn, int chosenSeat, int lastTurn, String lastGuess, String[] hands, boolean commit) {
        String hand = hands[turn];
        int[] whole = rankOf(hand);
        String play;
        if (lastTurn == turn) {
            int[] cnt = counts(hand);
            int low = 0;
            // A leading seat must hold cards: counts gives null for an empty hand.
            while (cnt[low] == 0) {
                low++;
            }
            play = whole[0] != -1 ? hand : find(hand, -1, null, low);
        } else {
            int[] previous = rankOf(lastGuess);
            if (whole[0] != -1 && beats(whole, hand, previous)) {
                play = hand;
            } else if (commit && turn != chosenSeat && lastTurn != chosenSeat) {
                play = null;
            } else {
                // Shape codes hold the length, so only a play of the same shape and length can
                // answer.
                play = find(hand, previous[0], previous, -1);
                if (play == null) {
                    play = find(hand, BOMB, previous, -1);
                }
                // No shape code equals ROCKET, so the rocket is offered only here, after the same
                // shape and a bomb failed.
                if (play == null && hand.indexOf("N1") >= 0 && hand.indexOf("N2") >= 0) {
                    play = "N1N2";
                }
            }
        }
        if (commit && play != null) {
            hands[turn] = applyGuess(hand, play);
        }
        return play;
    }

    /**
     * hand with each card of play taken out once, order kept.
     */
    public String applyGuess(String hand, String play) {
        String rest = hand;
        for (int i = 0; i < play.length(); i += 2) {
            String token = play.substring(i, i + 2);
            for (int j = 0; j < rest.length(); j += 2) {
                if (rest.startsWith(token, j)) {
                    rest = rest.substring(0, j) + rest.substring(j + 2);
                    break;
                }
            }
        }
        return rest;
    }

    /**
     * The scene's own rule: the same type at a higher rank ("N2" over "N1" on the tie), the
     * rocket over anything, a bomb over anything but the rocket.
     */
    private static boolean beats(int[] info, String play, int[] previous) {
        if (info[0] == -1) {
            return false;
        }
        if (info[0] == previous[0]) {
            return info[1] > previous[1]
                    || (info[0] == SINGLE && info[1] == previous[1] && play.equals("N2"));
        }
        return info[0] == ROCKET || (info[0] == BOMB && previous[0] != ROCKET);
    }

    /**
     * A play from hand: with start >= 0 the longest shape (bombs aside) whose main part starts at
     * that rank; otherwise the lowest play of shape code that beats previous.
     */
    private String find(String hand, int code, int[] previous, int start) {
        int[] cnt = counts(hand);
        String best = null;
        for (int g = 1; g <= 4; g++) {
            for (int n = 1; n <= 12; n++) {
                for (int w = 0; w < 3; w++) {
                    int shape = shapeCode(g, n, w);
                    if (size(g, n, w) < 0 || (code >= 0 && shape != code) || (start >= 0 && g == 4)) {
                        continue;
                    }
                    // Starts run from the weakest rank up, so an answer is the lowest play that
                    // beats previous.
                    for (int s = start < 0 ? 0 : start; s + n <= RANKS && (start < 0 || s == start); s++) {
                        String play = build(hand, cnt, g, n, w, s);
                        int[] info = play == null ? null : rankOf(play);
                        // rankOf reads bigger groups and longer runs first, so a built play it
                        // reads as another shape is dropped.
                        if (info == null || info[0] != shape || (previous != null && !beats(info, play, previous))) {
                            continue;
                        }
                        if (start < 0) {
                            return play;
                        }
                        if (best == null || play.length() > best.length()) {
                            best = play;
                        }
                    }
                }
            }
        }
        return best;
    }

    /**
     * n ranks from s with g cards each out of hand, then the weakest kickers of other ranks: one
     * card each (w 1) or a pair each (w 2). null when hand cannot make it.
     */
    private static String build(String hand, int[] cnt, int g, int n, int w, int s) {
        // A run must end by 'L': s 7 with n 5 ends at 11 and passes, s 8 ends at 12 and fails.
        if (n > 1 && s + n - 1 > TOP_OF_RUN) {
            return null;
        }
        StringBuffer play = new StringBuffer();
        for (int r = s; r < s + n; r++) {
            if (cnt[r] < g) {
                return null;
            }
            take(hand, r, g, play);
        }
        int need = w == 0 ? 0 : kickers(g, n);
        // Kickers come from the weakest other ranks, one rank per kicker, jokers included.
        for (int r = 0; r < RANKS && need > 0; r++) {
            if ((r < s || r >= s + n) && cnt[r] >= w) {
                take(hand, r, w, play);
                need--;
            }
        }
        return need == 0 ? play.toString() : null;
    }

    private static void take(String hand, int rank, int k, StringBuffer play) {
        for (int i = 0; i < hand.length() && k > 0; i += 2) {
            if (rankIndex(hand, i) == rank) {
                play.append(hand.substring(i, i + 2));
                k--;
            }
        }
    }

    /**
     * Whether the counted cards are exactly n ranks from s with g cards each plus kickers of other
     * ranks: one card each (w 1) or a pair each (w 2).
     */
    private static boolean fits(int[] cnt, int g, int n, int w, int s) {
        if (n > 1 && s + n - 1 > TOP_OF_RUN) {
            return false;
        }
        int units = 0;
        for (int r = 0; r < RANKS; r++) {
            int rest = cnt[r];
            if (r >= s && r < s + n) {
                if (rest < g) {
                    return false;
                }
                rest -= g;
                if (rest > 0) {
                    return false;
                }
            }
            if (rest > 0) {
                // With w 1 a pair counts as two kickers; with w 2 four of a rank count as two
                // pairs and three fail.
                if (w == 0 || rest % w != 0) {
                    return false;
                }
                units += rest / w;
            }
        }
        return units == (w == 0 ? 0 : kickers(g, n));
    }

    /**
     * Cards in a shape, -1 for no legal shape: singles in straights of 5+, pairs in runs of 3+,
     * triples alone or as airplanes, fours alone; kickers only on triples and fours.
     */
    private static int size(int g, int n, int w) {
        // Any group of one rank is legal; runs need 5+ singles, 3+ pairs or 2+ triples, and fours
        // never run.
        boolean run = n == 1 || (g == 1 && n >= 5) || (g == 2 && n >= 3) || g == 3;
        if (!run || (w > 0 && g < 3)) {
            return -1;
        }
        // A triple with a pair is 3 + 2 * 1 = 5 cards; four with two pairs is 4 + 2 * 2 = 8.
        return g * n + w * (w == 0 ? 0 : kickers(g, n));
    }

    private static int kickers(int g, int n) {
        return g == 4 ? 2 : n;
    }

    private static int shapeCode(int g, int n, int w) {
        if (n == 1 && w == 0) {
            return g == 1 ? SINGLE : g;
        }
        // A 5-card straight is 105 and a 3-pair run 203; n stays below 20, so no two shapes share
        // a code and none is 1.
        return g * 100 + w * 20 + n;
    }

    /**
     * Cards of each rank, or null when cards is empty or holds no card.
     */
    private static int[] counts(String cards) {
        if (cards == null || cards.length() == 0 || (cards.length() & 1) != 0) {
            return null;
        }
        int[] cnt = new int[RANKS];
        for (int i = 0; i < cards.length(); i += 2) {
            int r = rankIndex(cards, i);
            if (r < 0 || r >= RANKS) {
                return null;
            }
            cnt[r]++;
        }
        return cnt;
    }

    private static int rankIndex(String cards, int pos) {
        char c = cards.charAt(pos);
        // 'N' with its digit gives 13 for N1 and 14 for N2; any other letter gives its distance
        // from 'A'.
        return c == 'N' ? 12 + (cards.charAt(pos + 1) - '0') : c - 'A';
    }

    private static int sortKey(String token, int mode) {
        int rank = rankIndex(token, 0);
        // Mode 1 is rank * 10 + suit, so "A1" is 1; mode 0 counts ranks down from 15, so "N2" is
        // 12 and "A1" 151.
        return (mode == 1 ? rank : RANKS - rank) * 10 + (token.charAt(1) - '0');
    }

    private static void swap(String[] cards, int i, int j) {
        String card = cards[i];
        cards[i] = cards[j];
        cards[j] = card;
    }
}
