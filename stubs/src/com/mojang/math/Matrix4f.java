// Stand-in for com.mojang.math.Matrix4f (not served by any registry): a plain 4x4 float matrix, row-major.
package com.mojang.math;

public class Matrix4f {
    // m[row * 4 + col]
    private final float[] m = new float[16];

    /**
     * Starts as the identity matrix in this stub, unlike the game's Matrix4f, whose no-argument
     * constructor leaves every entry zero until setIdentity is called.
     */
    public Matrix4f() {
        m[0] = m[5] = m[10] = m[15] = 1.0F;
    }

    public Matrix4f(Matrix4f other) {
        System.arraycopy(other.m, 0, m, 0, 16);
    }

    public float get(int row, int col) {
        return m[row * 4 + col];
    }

    /** this = this * other */
    public void multiply(Matrix4f other) {
        float[] r = new float[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                float s = 0;
                for (int k = 0; k < 4; k++) {
                    s += m[i * 4 + k] * other.m[k * 4 + j];
                }
                r[i * 4 + j] = s;
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }

    public static Matrix4f translation(float x, float y, float z) {
        Matrix4f t = new Matrix4f();
        t.m[3] = x;
        t.m[7] = y;
        t.m[11] = z;
        return t;
    }

    public static Matrix4f scaling(float x, float y, float z) {
        Matrix4f t = new Matrix4f();
        t.m[0] = x;
        t.m[5] = y;
        t.m[10] = z;
        return t;
    }

    /** Transforms the point (x, y, z, 1); returns {x', y', z'}. */
    public float[] transform(float x, float y, float z) {
        float[] out = new float[3];
        for (int i = 0; i < 3; i++) {
            out[i] = m[i * 4] * x + m[i * 4 + 1] * y + m[i * 4 + 2] * z + m[i * 4 + 3];
        }
        return out;
    }
}
