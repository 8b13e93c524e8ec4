package app.text;

/**
 * Stand-in for the app's withheld string table. The real table is not part of this project, so
 * nothing is decoded here: each index gives back the marker "#" + index, never a hidden text.
 */
public final class StringTableDecoder {

    private StringTableDecoder() {
    }

    public static String decode(int index) {
        return "#" + index;
    }
}
