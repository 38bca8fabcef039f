package app.voice;

public class CharPermutation {

    // Lock used for synchronization
    public static final Object lock = new Object();
    public static int permutationA;
    public static int permutationB;


    // Moves up to four chars whose mask bit equals flag to the front,
    // the remaining chars follow from index 4 on.

    public static char[] permuteChars(long mask, char[] chars, int flag) {
        char[] res = new char[chars.length];
        int front = 0;
        int back = 4;
        for (int i = 0; i < chars.length; ++i) {
            if ((((mask >>> i) & 1) == flag) && (front < 4) || (back >= res.length)) {
                res[front] = chars[i];
                ++front;
            } else {
                res[back] = chars[i];
                ++back;
            }
        }
        return res;
    }
}
