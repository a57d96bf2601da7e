/*
 * Checks that zzc is deterministic and does something: two zzai objects given the same five field
 * values and the same pair of 16-byte zero arrays must end with equal values in seven fields.
 * Those values must also differ from the seed.
 */
package com.google.android.gms.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class zzaiTest {
    /**
     * Sets fixed non-zero values for the five fields the test seeds. bq and cG keep whatever a new
     * zzai holds.
     */
    private static zzai seeded() {
        zzai state = new zzai();
        state.A = 0x12345678;
        state.b = 0x0badf00d;
        state.ce = 0x7f7f7f7f;
        state.z = 0x55aa55aa;
        state.N = 0x01010101;
        return state;
    }

    @Test
    public void roundsChangeTheStateAlikeForAlikeSeeds() {
        zzai first = seeded();
        zzai second = seeded();
        first.zzc(new byte[16], new byte[16]);
        second.zzc(new byte[16], new byte[16]);
        // The arrays are compared as Arrays.toString strings because assertEquals on two int
        // arrays passed as Objects would compare identity, not contents.
        int[] firstWords = {first.A, first.b, first.ce, first.z, first.N, first.bq, first.cG};
        int[] secondWords = {second.A, second.b, second.ce, second.z, second.N, second.bq, second.cG};
        assertEquals(java.util.Arrays.toString(firstWords), java.util.Arrays.toString(secondWords));
        assertNotEquals(java.util.Arrays.toString(firstWords), java.util.Arrays.toString(
                new int[] {0x12345678, 0x0badf00d, 0x7f7f7f7f, 0x55aa55aa, 0x01010101, 0, 0}));
    }
}
