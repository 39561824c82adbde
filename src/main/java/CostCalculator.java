class CostCalculator {
    public CostCalculator() {
    }

    public static int computeCost(int rank, int level) {
        // Per-level increments used for levels 4 through 18
        int[] incr = {2, 3, 8, 8, 9, 10, 11, 12, 13, 14, 14, 15, 16, 17, 18};
        int pieces = 0;
        int max_cap = 0;
        int setup = 0;
        pieces = rank <= 1 ? 0 : 15;
        int x;
        if (level <= 3) {
            x = 0;
            if (rank == 1) {
                x = 1;
            }
        } else {
            if (level >= 19) {
                x = 18;
            } else {
                // Levels 4..18 map to incr[0..14]; level 4 gives x=2, so rank 2 at level 4 costs
                // (15+2)*40=680.
                x = incr[level - 4];
            }
        }

        return (pieces + x) * 40;
    }

    public static int computePenalty(int time) {
        int res = 0;
        int x = 0;
        int y = 0;
        if (time < 120) {
            x = 120 - time;
            // Integer division truncates before the final *10; time 110 gives x=10,
            // 10*20*3/10*10=600.
            res += x * (x + 10) * 3 / 10 * 10;
        }

        return res;
    }

    public static int pairCost(int z) {
        // Zero for z of 0 or 1; z=3 gives 600.
        return 100 * z * (z - 1);
    }

    public static int scaleByTen(int x) {
        return 10 * x;
    }
}
