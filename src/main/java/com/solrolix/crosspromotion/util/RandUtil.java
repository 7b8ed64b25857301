package com.solrolix.crosspromotion.util;

import java.util.List;
import java.util.Random;

/**
 * Picks one item of a list at random, each with a chance in proportion to its weight.
 */
public class RandUtil<T> {
    public interface GetWeight<T> {
        int getWeight(T t);
    }

    private final Random random = new Random();

    public T random(List<T> list, GetWeight<T> getWeight) {
        int sum = 0;
        for (T t : list) {
            sum += getWeight.getWeight(t);
        }
        int value = random.nextInt(sum);
        for (T t : list) {
            value -= getWeight.getWeight(t);
            if (value < 0) {
                return t;
            }
        }
        return null;
    }
}
