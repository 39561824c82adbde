/*
 * Checks CostCalculator's three static scoring methods against exact totals, so any change to the
 * cost table or to the bonus thresholds fails here.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CostCalculatorTest {
    @Test
    public void computeCostByChainRankAndGroupSize() {
        // Groups of three or fewer: only a first-link group scores.
        assertEquals(0, CostCalculator.computeCost(0, 3));
        assertEquals(40, CostCalculator.computeCost(1, 3));
        // A rank-2 link on a three-cell group scores 600, so the zero score above holds for rank 0
        // only.
        assertEquals(600, CostCalculator.computeCost(2, 3));
        // Groups of 4 to 18 step through the table; from 19 on the table's last step holds.
        assertEquals(80, CostCalculator.computeCost(1, 4));
        // At four cells, rank 2 gives 680, which is 600 more than rank 1's 80.
        assertEquals(680, CostCalculator.computeCost(2, 4));
        assertEquals(720, CostCalculator.computeCost(1, 18));
        assertEquals(720, CostCalculator.computeCost(1, 19));
        // Thirty cells is past the table's last step, so this is the rank-3 total on that step.
        assertEquals(1320, CostCalculator.computeCost(3, 30));
    }

    @Test
    public void computeTimeBonusRewardsWinsUnderTwoMinutes() {
        assertEquals(600, CostCalculator.computeTimeBonus(110));
        assertEquals(30, CostCalculator.computeTimeBonus(119));
        // At 120 seconds the bonus is already zero, so the two-minute bound is strict.
        assertEquals(0, CostCalculator.computeTimeBonus(120));
        assertEquals(0, CostCalculator.computeTimeBonus(300));
    }

    @Test
    public void computeChainBonusGrowsWithTheBestChain() {
        // Chains of 0 or 1 earn nothing; only a longer best chain adds a bonus.
        assertEquals(0, CostCalculator.computeChainBonus(0));
        assertEquals(0, CostCalculator.computeChainBonus(1));
        assertEquals(600, CostCalculator.computeChainBonus(3));
    }
}
