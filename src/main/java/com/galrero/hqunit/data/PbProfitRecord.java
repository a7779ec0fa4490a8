package com.galrero.hqunit.data;

/**
 * One row of a profit table: price, profit, profit rate and change rate (rates as fractions).
 */
public class PbProfitRecord {
    public float price;
    public double sy;
    public float syl;
    public float rate;
}
