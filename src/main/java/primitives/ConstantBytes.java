package primitives;

public class ConstantBytes {
    public static final byte[] bytes = new byte[0];
}
