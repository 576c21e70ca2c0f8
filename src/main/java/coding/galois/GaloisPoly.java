/*
 * Polynomial over a GaloisField, stored as a coefficient array from highest degree down with
 * leading zeros stripped, so the zero polynomial is {0}. Addition is coefficient-wise XOR, and
 * products combine coefficients through the field's multiply. Both operands of a binary operation
 * must have equal fields, or IllegalArgumentException is thrown.
 */
package coding.galois;

public final class GaloisPoly {
    public final GaloisField field;
    public final int[] coefficients;

    public GaloisPoly(GaloisField galoisField, int[] values) {
        int firstNonZero;
        if (values.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = galoisField;
        int length = values.length;
        // An array of length 1 or with a nonzero leading entry is stored as given, not copied, so
        // later writes to the caller's array change this polynomial.
        if (length <= 1 || values[0] != 0) {
            this.coefficients = values;
            return;
        }
        // Strip leading zero coefficients
        firstNonZero = 1;
        while (firstNonZero < length && values[firstNonZero] == 0) {
            firstNonZero++;
        }
        if (firstNonZero == length) {
            // All-zero input becomes the one-element zero array, which isZero relies on.
            this.coefficients = new int[1];
        } else {
            int remaining = length - firstNonZero;
            this.coefficients = new int[remaining];
            // Example: {0, 0, 3, 1} keeps {3, 1}.
            System.arraycopy(values, firstNonZero, this.coefficients, 0, remaining);
        }
    }

    public final GaloisPoly addOrSubtract(GaloisPoly other) {
        if (!this.field.equals(other.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        } else if (isZero()) {
            // A zero operand returns the other polynomial object itself.
            return other;
        } else {
            if (other.isZero()) {
                return this;
            }
            int[] larger = this.coefficients;
            int[] smaller = other.coefficients;
            // After this, larger has at least as many coefficients as smaller; equal lengths also
            // swap, which changes nothing because XOR is symmetric.
            if (larger.length <= smaller.length) {
                int[] temp = smaller;
                smaller = larger;
                larger = temp;
            }
            int[] sum = new int[larger.length];
            int lengthDiff = larger.length - smaller.length;
            System.arraycopy(larger, 0, sum, 0, lengthDiff);
            for (int i = lengthDiff; i < larger.length; i++) {
                // The arrays are aligned at their low-order ends: {1, 2, 3} plus {5, 6} has
                // lengthDiff 1 and gives {1, 7, 5}.
                sum[i] = smaller[i - lengthDiff] ^ larger[i];
            }
            return new GaloisPoly(this.field, sum);
        }
    }

    public final int evaluateAt(int a) {
        if (a == 0) {
            // Just return the x^0 coefficient
            return getCoefficient(0);
        }

        int[] values = this.coefficients;
        int length = values.length;
        if (a == 1) {
            // Just the sum of the coefficients
            int result = 0;
            for (int j = 0; j < length; j++)
                result ^= values[j];
            return result;
        }

        // Horner's rule from the highest coefficient: {3, 1} at a = 2 gives multiply(2, 3) ^ 1.
        int result = values[0];
        for (int j = 1; j < length; j++) {
            result = this.field.multiply(a, result) ^ values[j];
        }
        return result;
    }

    public final int getCoefficient(int degree) {
        // Degree counts from the end of the array, so degree 0 is the last entry; a degree past
        // the length throws ArrayIndexOutOfBoundsException.
        return this.coefficients[(this.coefficients.length - 1 - degree)];
    }

    public final boolean isZero() {
        // Relies on the constructor's stripping: a zero first coefficient can only mean every
        // coefficient is zero.
        return this.coefficients[0] == 0;
    }

    public final GaloisPoly multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        } else if (coefficient == 0) {
            return this.field.zero;
        } else {
            int[] values = this.coefficients;
            int length = values.length;
            // The extra degree slots stay zero, shifting the terms up: {3, 1} with degree 2 and
            // coefficient 2 gives {multiply(3, 2), multiply(1, 2), 0, 0}.
            int[] product = new int[(length + degree)];
            for (int i = 0; i < length; i++) {
                product[i] = this.field.multiply(values[i], coefficient);
            }
            return new GaloisPoly(this.field, product);
        }
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder((this.coefficients.length - 1) * 8);
        for (int degree = this.coefficients.length - 1; degree >= 0; degree--) {
            int coefficient = getCoefficient(degree);
            if (coefficient != 0) {
                if (coefficient < 0) {
                    stringBuilder.append(" - ");
                    coefficient = -coefficient;
                } else if (stringBuilder.length() > 0) {
                    stringBuilder.append(" + ");
                }
                // Coefficients print as powers of alpha through logTable, and a coefficient of 1
                // is left out except on the constant term; {1, 0, 2} prints x^2 + a when 2 is
                // alpha.
                if (degree == 0 || coefficient != 1) {
                    GaloisField galoisField = this.field;
                    if (coefficient == 0) {
                        throw new IllegalArgumentException();
                    }

                    int exponent = galoisField.logTable[coefficient];

                    if (exponent == 0) {
                        // one
                        stringBuilder.append('1');
                    } else if (exponent == 1) {
                        // alpha
                        stringBuilder.append('a');
                    } else {
                        stringBuilder.append("a^");
                        stringBuilder.append(exponent);
                    }
                }

                if (degree != 0) {
                    if (degree == 1) {
                        stringBuilder.append('x');
                    } else {
                        stringBuilder.append("x^");
                        stringBuilder.append(degree);
                    }
                }
            }
        }
        return stringBuilder.toString();
    }

    public final GaloisPoly multiply(GaloisPoly other) {
        int[] values;
        if (!this.field.equals(other.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        } else if (isZero() || other.isZero()) {
            return this.field.zero;
        } else {
            values = this.coefficients;
            int length = values.length;
            int[] otherValues = other.coefficients;
            // The result's degree is the sum of both degrees, and each coefficient pair is added
            // into slot i + j by XOR.
            int[] product = new int[((length + otherValues.length) - 1)];
            for (int i = 0; i < length; i++) {
                int value = values[i];
                for (int j = 0; j < otherValues.length; j++) {
                    product[i + j] = product[i + j] ^ this.field.multiply(value, otherValues[j]);
                }
            }
            return new GaloisPoly(this.field, product);
        }
    }

    public final GaloisPoly multiplyScalar(int scalar) {
        if (scalar == 0) {
            return this.field.zero;
        }
        if (scalar == 1) {
            // Scaling by 1 returns this object, not a copy.
            return this;
        }
        int length = this.coefficients.length;
        int[] product = new int[length];
        for (int i = 0; i < length; i++) {
            product[i] = this.field.multiply(this.coefficients[i], scalar);
        }
        return new GaloisPoly(this.field, product);
    }
}
