/*
 * Checks HandRules, the card logic behind CardGuessScene, on hands written as strings of
 * two-character cards. Each card is a letter from A to N for the rank and a digit from 1 to 4, and
 * N1 and N2 stand apart as the two jokers. rankOf turns a set into {type, rank}, with type -1 for
 * a set that is not legal. deal, transform, applyGuess, chooseGuess and checkHand are each tried
 * on small hands with known answers. chooseGuess takes the seat to play, the claiming seat, the
 * seat of the last play, that play, all hands and a flag.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The card rules as CardGuessScene uses them.
 */
public class HandRulesTest {
    private final HandRules rules = new HandRules();

    @Test
    public void combinationTypesAndRanks() {
        // The types are 0 for a single, 1 for the two jokers together, 2 for a pair, 3 for a
        // triple and 4 for a bomb. The rank is the letter's place counting from A as 0, so C is 2,
        // E is 4 and N is 13.
        assertArrayEquals(new int[] {1, 13}, rules.rankOf("N1N2"));
        // The bomb item's made-up play must come back as a bomb of rank 'A'.
        assertArrayEquals(new int[] {4, 0}, rules.rankOf("A1A2A3A4"));
        assertArrayEquals(new int[] {0, 13}, rules.rankOf("N1"));
        assertArrayEquals(new int[] {0, 13}, rules.rankOf("N2"));
        assertArrayEquals(new int[] {2, 2}, rules.rankOf("C1C3"));
        assertArrayEquals(new int[] {3, 4}, rules.rankOf("E1E2E4"));
        // Five-card and six-card straights get different types above 4, and for the same length
        // the straight that starts higher gets the higher rank.
        int[] straight = rules.rankOf("A1B2C3D4E1");
        int[] longer = rules.rankOf("A1B2C3D4E1F2");
        assertTrue(straight[0] != longer[0] && straight[0] > 4 && longer[0] > 4);
        assertEquals(straight[0], rules.rankOf("B1C2D3E4F1")[0]);
        assertTrue(rules.rankOf("B1C2D3E4F1")[1] > straight[1]);
        // Triple with one, triple with a pair, a run of pairs, an airplane and four with two are
        // shapes of their own.
        Set<Integer> shapes = new HashSet<Integer>();
        String[] plays = {"C1C2C3A1", "C1C2C3A1A2", "A1A2B1B2C1C2", "C1C2C3D1D2D3", "C1C2C3C4A1B1"};
        for (String play : plays) {
            int type = rules.rankOf(play)[0];
            assertTrue(play, type > 4);
            shapes.add(type);
        }
        // The set is as large as the list only if no two plays share a type.
        assertEquals(plays.length, shapes.size());
    }

    @Test
    public void illegalSetsAreMinusOne() {
        // null and the empty string are illegal too. The rest fail by shape: A1B2C3D4 is only four
        // in a row, K1L1M1A1B1 does not run because A does not follow M, M1N1 mixes a rank with a
        // joker, and a bomb with one single is not a shape.
        String[] illegal = {null, "", "A1B1", "A1B2C3D4", "K1L1M1A1B1", "M1N1", "A1A2B1", "C1C2C3C4A1"};
        for (String play : illegal) {
            assertEquals(String.valueOf(play), -1, rules.rankOf(play)[0]);
        }
    }

    @Test
    public void dealGivesOneDeckInSeventeensAndThree() {
        rules.reset();
        // deal returns four strings: three hands of 17 cards (34 characters) and the three
        // left-over cards (6 characters) in the last.
        String[] hands = rules.deal(false);
        assertEquals(4, hands.length);
        Set<String> cards = new HashSet<String>();
        for (int seat = 0; seat < 4; seat++) {
            assertEquals(seat == 3 ? 6 : 34, hands[seat].length());
            for (int i = 0; i < hands[seat].length(); i += 2) {
                cards.add(hands[seat].substring(i, i + 2));
            }
        }
        // Because the set drops duplicates, 54 distinct cards shows that each card of the deck was
        // dealt exactly once.
        assertEquals(54, cards.size());
        assertTrue(cards.contains("N1") && cards.contains("N2") && cards.contains("M4"));
    }

    @Test
    public void goodHandHoldsEveryTopCard() {
        rules.reset();
        // deal(true) puts every M and both jokers into seat 1's hand.
        String hand = rules.deal(true)[1];
        for (String card : new String[] {"M1", "M2", "M3", "M4", "N1", "N2"}) {
            assertTrue(hand.contains(card));
        }
    }

    @Test
    public void transformSortsTheSameCards() {
        // Mode 0 orders by rank from high to low and mode 1 from low to high, while within a rank
        // both put the lower digit first (C2 before C3).
        assertEquals("N2M1C2C3A4", HandRules.transform("C3A4N2C2M1", 0));
        assertEquals("A4C2C3M1N2", HandRules.transform("C3A4N2C2M1", 1));
        assertNull(HandRules.transform(null, 1));
    }

    @Test
    public void applyGuessRemovesScatteredCards() {
        // Each guessed card is removed wherever it sits, and the remaining cards keep their order.
        assertEquals("B2D1", rules.applyGuess("A1B2C3D1E4", "E4A1C3"));
        assertEquals("", rules.applyGuess("A1", "A1"));
    }

    @Test
    public void leadingSeatAlwaysPlays() {
        String[] hands = {"A1B3C2C4K1", "D1", "E1", ""};
        // Seat 0 made the last play itself (third argument 0), so it leads with a legal set even
        // though N2 is on the table. Its cards leave the hand.
        String play = rules.chooseGuess(0, 0, 0, "N2", hands, true);
        assertNotNull(play);
        assertTrue(rules.rankOf(play)[0] != -1);
        assertEquals(hands[0].length(), 10 - play.length());
        // A whole hand that is one combination goes out at once, leaving "".
        hands[2] = "F1G1H1I1J2";
        assertEquals("F1G1H1I1J2", rules.chooseGuess(2, 0, 2, null, hands, true));
        assertEquals("", hands[2]);
    }

    @Test
    public void followingSeatBeatsOrPasses() {
        String[] hands = {"A1C1C2F3M2", "D1", "B1B2", ""};
        // The lowest single above the one to beat.
        assertEquals("F3", rules.chooseGuess(0, 0, 2, "E1", hands, true));
        assertEquals("A1C1C2M2", hands[0]);
        // A pair beats a pair; nothing beats a higher one.
        assertEquals("C1C2", rules.chooseGuess(0, 0, 2, "B3B4", hands, false));
        // The hand has no pair above L, so it passes with null and keeps its cards.
        assertNull(rules.chooseGuess(0, 0, 2, "L1L2", hands, true));
        assertEquals("A1C1C2M2", hands[0]);
        // N2 beats N1 on the tie; a bomb beats any other type, the rocket beats the bomb.
        hands[0] = "A1N2";
        assertEquals("N2", rules.chooseGuess(0, 0, 1, "N1", hands, false));
        hands[0] = "A1A2A3A4B1";
        // The only pair, A1A2, is below L1L2, so the bomb is the only beat.
        assertEquals("A1A2A3A4", rules.chooseGuess(0, 0, 1, "L1L2", hands, false));
        hands[0] = "B1N1N2";
        assertEquals("N1N2", rules.chooseGuess(0, 0, 1, "A1A2A3A4", hands, false));
    }

    @Test
    public void partnerPlayStandsButHelperStillFindsABeat() {
        // Seat 0 claimed; seats 1 and 2 are partners.
        String[] hands = {"A1", "C1D1", "D2K1", ""};
        // Seats 1 and 2 side against claimer 0. With the flag true, seat 2 lets its partner's C1
        // stand; with false, it proposes D2, the lowest higher single, and leaves the hand
        // unchanged.
        assertNull(rules.chooseGuess(2, 0, 1, "C1", hands, true));
        assertEquals("D2K1", hands[2]);
        assertEquals("D2", rules.chooseGuess(2, 0, 1, "C1", hands, false));
        assertEquals("D2K1", hands[2]);
    }

    @Test
    public void strongDealtHandIsWorthClaiming() {
        assertTrue(rules.checkHand("A1B1C1D1E1F1G1H1I1J1K1L1M1M2M3N1N2", null, new int[8], new String[8])[1] > 0);
        assertTrue(rules.checkHand("A1A2B1B2C1C2D1D2E1E2F1F2G1G2H1H2I1", null, new int[8], new String[8])[1] <= 0);
    }
}
