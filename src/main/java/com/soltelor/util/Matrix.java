package com.soltelor.util;

public class Matrix {

    private float a, b, c, d;

    /**
     * Create a new matrix
     *
     * Put in the numbers in this layout:
     *
     *      (a b)
     *      (c d)
     *
     * @param pA a
     * @param pB b
     * @param pC c
     * @param pD d
     */
    public Matrix(float pA, float pB, float pC, float pD) {
        a = pA;
        b = pB;
        c = pC;
        d = pD;
    }

    public void invert() {
        float det = (a * d - b * c);
        // Only an exact zero determinant is rejected, and it throws before any field changes.
        // Nearly singular matrices give very large entries.
        if (det == 0) {
            throw new IllegalArgumentException("2x2 Matrix "+a+" "+b+","+c+" "+d+" not invertible.");
        }
        float na =  (d / det);
        float nb = (-b / det);
        float nc = (-c / det);
        float nd =  (a / det);
        // Assigned only after all four are computed, since each uses the original entries.
        this.a = na;
        this.b = nb;
        this.c = nc;
        this.d = nd;
    }

    public float[] apply(float[] vec) {
        float x = (this.a * vec[0]) + (this.b * vec[1]);
        float y = (this.c * vec[0]) + (this.d * vec[1]);
        return new float[] { x, y };
    }


}
