package rangecoder;

import java.io.IOException;
import java.io.InputStream;

// Range decoder of the LZMA stream: the decoder reads code, range and stream directly
public class ByteMatrix {
	static final int kTopMask = ~((1 << 24) - 1);
	static final int kNumBitModelTotalBits = 11;
	static final int kBitModelTotal = (1 << kNumBitModelTotalBits);
	static final int kNumMoveBits = 5;

	public int range;
	public int code;
	public InputStream stream;

	public int decodeBit(short[] probs, int index) throws IOException {
		int prob = probs[index];
		int newBound = (range >>> kNumBitModelTotalBits) * prob;
		if ((code ^ 0x80000000) < (newBound ^ 0x80000000)) {
			range = newBound;
			probs[index] = (short) (prob + ((kBitModelTotal - prob) >>> kNumMoveBits));
			if ((range & kTopMask) == 0) {
				code = (code << 8) | stream.read();
				range <<= 8;
			}
			return 0;
		} else {
			range -= newBound;
			code -= newBound;
			probs[index] = (short) (prob - ((prob) >>> kNumMoveBits));
			if ((range & kTopMask) == 0) {
				code = (code << 8) | stream.read();
				range <<= 8;
			}
			return 1;
		}
	}

	public static void initBitModels(short[] probs) {
		for (int i = 0; i < probs.length; i++)
			probs[i] = (kBitModelTotal >>> 1);
	}
}
