import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CostCalculatorTest {
    @Test
    public void computeCostByChainRankAndGroupSize() {
        // Groups of three or fewer: only a first-link group scores.
        assertEquals(0, CostCalculator.computeCost(0, 3));
        assertEquals(40, CostCalculator.computeCost(1, 3));
        assertEquals(600, CostCalculator.computeCost(2, 3));
        // Groups of 4 to 18 step through the table; from 19 on the table's last step holds.
        assertEquals(80, CostCalculator.computeCost(1, 4));
        assertEquals(680, CostCalculator.computeCost(2, 4));
        assertEquals(720, CostCalculator.computeCost(1, 18));
        assertEquals(720, CostCalculator.computeCost(1, 19));
        assertEquals(1320, CostCalculator.computeCost(3, 30));
    }

    @Test
    public void computePenaltyRewardsWinsUnderTwoMinutes() {
        assertEquals(600, CostCalculator.computePenalty(110));
        assertEquals(30, CostCalculator.computePenalty(119));
        assertEquals(0, CostCalculator.computePenalty(120));
        assertEquals(0, CostCalculator.computePenalty(300));
    }

    @Test
    public void pairCostGrowsWithTheBestChain() {
        assertEquals(0, CostCalculator.pairCost(0));
        assertEquals(0, CostCalculator.pairCost(1));
        assertEquals(600, CostCalculator.pairCost(3));
    }
}
