/*
 * Serializable holder for two short and four byte public fields, all assigned by the constructor.
 */
package com.galberio.data;

import java.io.Serializable;

public class FinestreValidita implements Serializable {
    public byte D1;
    public byte D2;
    public byte M1;
    public byte M2;
    public short F1;
    public short F2;

    /**
     * Arguments run F1, F2, M1, D1, M2, D2, unlike the field order, so positional callers must
     * follow this order.
     */
    public FinestreValidita(short F1, short F2, byte M1, byte D1, byte M2, byte D2) {
        this.F1 = F1;
        this.F2 = F2;
        this.M1 = M1;
        this.D1 = D1;
        this.M2 = M2;
        this.D2 = D2;
    }
}
