package rangecoder;

import java.io.IOException;

// Bit-tree decoder of the LZMA stream over numBitLevels bits; models start at index startIndex
public class BitTreeDecoder {
	public short[] models;
	public int numBitLevels;
	public int startIndex;

	public BitTreeDecoder(int numBitLevels, int startIndex) {
		this.numBitLevels = numBitLevels;
		this.startIndex = startIndex;
		models = new short[startIndex + (1 << numBitLevels)];
	}

	public void init() {
		ByteMatrix.initBitModels(models);
	}

	public int decode(ByteMatrix rangeDecoder) throws IOException {
		int m = 1;
		for (int bitIndex = numBitLevels; bitIndex != 0; bitIndex--)
			m = (m << 1) + rangeDecoder.decodeBit(models, startIndex + m);
		return m - (1 << numBitLevels);
	}
}
