package cc.ghast.memecheat.api.utils;

import java.util.List;

public class MathUtil {

    public static float averageFloat(List<Float> values) {
        float sum = 0;
        for (float value : values) {
            sum += value;
        }
        return sum / values.size();
    }

    // Euclid's steps, stopping once the divisor is at or below the limit
    public static long gcd(long limit, long a, long b) {
        return b <= limit ? a : gcd(limit, b, a % b);
    }
}
