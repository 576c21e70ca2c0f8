/*
 * Binary Galois field arithmetic backed by exponent and log tables built once in the constructor.
 * Multiplication and inversion become table lookups. GaloisPoly uses the field for its
 * coefficients and for the shared zero and one polynomials.
 */
package coding.galois;

public final class GaloisField {
    public static final GaloisField FIELD_4096 = new GaloisField(4201, 4096, 1);
    public static final GaloisField FIELD_1024 = new GaloisField(1033, 1024, 1);
    public static final GaloisField FIELD_64 = new GaloisField(67, 64, 1);
    public static final GaloisField FIELD_16 = new GaloisField(19, 16, 1);
    public static final GaloisField QR_FIELD_256 = new GaloisField(285, 256, 0);
    public static final GaloisField DATA_MATRIX_FIELD_256 = new GaloisField(301, 256, 1);
    public static final GaloisField DATA_MATRIX_FIELD_ALIAS = DATA_MATRIX_FIELD_256;
    public static final GaloisField FIELD_64_ALIAS = FIELD_64;
    public final int primitivePoly;
    public final int size;
    public final int generatorBase;
    public final int[] expTable;
    public final int[] logTable;
    public final GaloisPoly zero;
    public final GaloisPoly one;

    public GaloisField(int primitivePoly, int size, int generatorBase) {
        this.primitivePoly = primitivePoly;
        this.size = size;
        this.generatorBase = generatorBase;
        this.expTable = new int[size];
        this.logTable = new int[size];
        int x = 1;
        int index = 0;
        while (true) {
            int fieldSize = this.size;
            if (index < fieldSize) {
                this.expTable[index] = x;
                // Each step multiplies by the generator with a left shift, and overflow past size
                // is reduced by XOR with primitivePoly and masked. With size 16 and poly 19, x
                // runs 1, 2, 4, 8, then 16 becomes (16 ^ 19) & 15 = 3.
                x <<= 1;
                if (x >= fieldSize) {
                    x = (x ^ this.primitivePoly) & (fieldSize - 1);
                }
                index++;
            } else {
                index = 0;
                while (true) {
                    fieldSize = this.size;
                    if (index < fieldSize - 1) {
                        // Only exponents 0 to size - 2 are indexed, and logTable[0] never gets a
                        // real log, so zero must be handled before any lookup, as multiply and
                        // inverse do.
                        this.logTable[this.expTable[index]] = index;
                        index++;
                    } else {
                        this.zero = new GaloisPoly(this, new int[]{0});
                        this.one = new GaloisPoly(this, new int[]{1});
                        return;
                    }
                }
            }
        }
    }

    public final GaloisPoly buildMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        } else if (coefficient == 0) {
            return this.zero;
        } else {
            // Coefficients are stored highest degree first, so degree 2 with coefficient 5 gives
            // {5, 0, 0}.
            int[] coefficients = new int[(degree + 1)];
            coefficients[0] = coefficient;
            return new GaloisPoly(this, coefficients);
        }
    }

    public final int inverse(int a) {
        if (a != 0) {
            // The inverse of alpha^k is alpha^(size - 1 - k). In GF(16) with poly 19, 2 is
            // alpha^1, so this returns expTable[14] = 9.
            return this.expTable[(this.size - this.logTable[a]) - 1];
        }
        throw new ArithmeticException();
    }

    public final int multiply(int a, int b) {
        // Logs are added modulo size - 1: in that field 2 times 9 gives logs 1 + 14 = 15, which
        // wraps to 0 and yields 1.
        return (a == 0 || b == 0) ? 0 : this.expTable[(this.logTable[b] + this.logTable[a]) % (this.size - 1)];
    }

    @Override
    public final String toString() {
        return "GF(0x" + Integer.toHexString(this.primitivePoly) + ',' + this.size + ')';
    }
}
