class CostCalculator {
    public CostCalculator() {
    }

    public static int computeCost(int chain, int cells) {
        // Per-size increments used for groups of 4 through 18 cells
        int[] incr = {2, 3, 8, 8, 9, 10, 11, 12, 13, 14, 14, 15, 16, 17, 18};
        int pieces = chain <= 1 ? 0 : 15;
        int x;
        if (cells <= 3) {
            x = 0;
            if (chain == 1) {
                x = 1;
            }
        } else {
            if (cells >= 19) {
                x = 18;
            } else {
                // Sizes 4..18 map to incr[0..14]; size 4 gives x=2, so chain 2 with 4 cells costs
                // (15+2)*40=680.
                x = incr[cells - 4];
            }
        }

        return (pieces + x) * 40;
    }

    public static int computeTimeBonus(int seconds) {
        int res = 0;
        int x = 0;
        if (seconds < 120) {
            x = 120 - seconds;
            // Integer division truncates before the final *10; 110 seconds give x=10,
            // 10*20*3/10*10=600.
            res += x * (x + 10) * 3 / 10 * 10;
        }

        return res;
    }

    public static int computeChainBonus(int bestChain) {
        // Zero for a best chain of 0 or 1; 3 gives 600.
        return 100 * bestChain * (bestChain - 1);
    }

    public static int scaleByTen(int x) {
        return 10 * x;
    }
}
