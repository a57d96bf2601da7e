/*
 * Holds a large set of int fields shared by three round objects, each of which is built with a
 * reference to this instance. zzc hands the same input and output arrays to each round, in the
 * fixed order of the rounds array.
 */
package com.google.android.gms.internal;

/**
 * The word state that the mixing rounds work over: {@link #zzc} runs each round in turn.
 */
public class zzai {
    int A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z, a, aA, aB;
    int aC, aD, aE, aF, aG, aH, aI, aJ, aK, aL, aM, aN, aO, aP, aQ, aR, aS, aT, aU, aV, aW, aX, aY;
    int aZ, aa, ab, ac, ad, ae, af, ag, ah, ai, aj, ak, al, am, an, ao, ap, aq, ar, as, at, au, av;
    int aw, ax, ay, az, b, bA, bB, bC, bD, bE, bF, bG, bH, bI, bJ, bK, bL, bM, bN, bO, bP, bQ, bR;
    int bS, bT, bU, bV, bW, bX, bY, bZ, ba, bb, bc, bd, be, bf, bg, bh, bi, bj, bk, bl, bm, bn, bo;
    int bp, bq, br, bs, bt, bu, bv, bw, bx, by, bz, c, cA, cB, cC, cD, cE, cF, cG, ca, cb, cc, cd;
    int ce, cf, cg, ch, ci, cj, ck, cl, cm, cn, co, cp, cq, cr, cs, ct, cu, cv, cw, cx, cy, cz, d;
    int e, f, g, h, i, j, k, l, m, n, o, p, q, r, s, t, u, v, w, x, y, z;

    interface zza {
        void zzc(byte[] input, byte[] output);
    }

    /**
     * Each round receives this instance, so it can read and change the int fields; this array
     * order is the order in which zzc runs them.
     */
    private final zza[] rounds = {new RoundTransform(this), new StateMixer(this), new RoundMixer2(this)};

    void zzc(byte[] input, byte[] output) {
        // All rounds get the same two arrays, so anything one round writes to output is already
        // there when the next round runs.
        for (zza round : rounds) {
            round.zzc(input, output);
        }
    }
}
