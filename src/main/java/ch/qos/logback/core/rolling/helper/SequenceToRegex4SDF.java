/*
 * Turns a run of one repeated date-format pattern letter, such as the four y's of yyyy, into a
 * regular-expression fragment that matches text written by that run. A caller constructs it with
 * the first character, calls inc() once for each further identical character, then calls
 * toRegex(); the count starts at 1.
 */
package ch.qos.logback.core.rolling.helper;

class SequenceToRegex4SDF {
    final char c;
    int occurrences;

    public SequenceToRegex4SDF(char c) {
        this.c = c;
        this.occurrences = 1;
    }

    /**
     * Builds a digit class whose length comes from the field, so yyyy gives \d{4} and HH gives
     * \d{2}.
     */
    private String number(int occurrences) {
        return "\\d{" + this.occurrences + "}";
    }

    void inc() {
        occurrences++;
    }

    String toRegex() {
        String regex;
        switch (c) {
            case 'S':
                regex = number(occurrences);
                break;
            case 'd':
                regex = number(occurrences);
                break;
            case 's':
                regex = number(occurrences);
                break;
            case 'y':
                regex = number(occurrences);
                break;
            case 'Z':
                // A zone offset is a sign followed by exactly four digits, such as +0100, whatever
                // the run length.
                regex = "(" + "\\" + '+' + "|" + '-' + ")\\d{4}";
                break;
            case 'M':
                // Three or more M's print a month name, so any text is accepted; M or MM stay
                // numeric.
                regex = (occurrences >= 3) ? ".*" : number(occurrences);
                break;
            case 'm':
            case 'H':
            case 'D':
            case 'F':
            case 'w':
            case 'W':
            case 'K':
            case 'k':
            case 'h':
                regex = number(occurrences);
                break;
            case '.':
                regex = "" + '\\' + '.';
                break;
            case 'a':
                regex = ".{2}";
                break;
            case '\'':
                // A single quote adds nothing to the pattern; a repeated quote throws.
                if (occurrences == 1)
                {
                    regex = "";
                } else
                {
                    throw new IllegalStateException("Too many single quotes");
                }
                break;
            case '\\':
                throw new IllegalStateException("Forward slashes are not allowed");
            case 'G':
            case 'z':
                regex = ".*";
                break;
            case 'E':
                regex = ".{2,12}";
                break;
            default:
                // Any other character is inserted as it stands, with a count quantifier when
                // repeated, so -- becomes -{2}.
                regex = ((occurrences == 1) ? ("" + c) : (c + "{" + occurrences + "}"));
        }
        return regex;
    }

    @Override
    public String toString() {
        return "" + c + "(" + occurrences + ")";
    }
}
