/*
 * Decodes an LZMA-style compressed stream. setProperties parses the five-byte header into literal
 * context bits, literal position bits, position bits and dictionary size and sizes the tables;
 * decode must follow it, resetting every probability model, priming the range decoder with five
 * input bytes, and then looping over literals, new matches and repeated matches. Decoded bytes go
 * into the circular OutWindow buffer, which is flushed when it fills and again at the end. The
 * state number 0–11 and the four recent distances rep0–rep3 carry context from one packet to the
 * next.
 */
package app.util;

import compression.OutWindow;
import rangecoder.BitTreeDecoder;
import rangecoder.ByteMatrix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LzmaDecoder {

	public OutWindow m_OutWindow = new OutWindow();
	public ByteMatrix m_RangeDecoder = new ByteMatrix();

	/**
	 * One model per state and position state, indexed as (state << 4) + pos_state: 12 states times
	 * 16 position states gives 192.
	 */
	public short[] m_IsMatchDecoders = new short[192];

	/**
	 * This and the other IsRep arrays hold one model per state, 12 in all.
	 */
	public short[] m_IsRepDecoders = new short[12];

	public short[] m_IsRepG0Decoders = new short[12];

	public short[] m_IsRepG1Decoders = new short[12];

	public short[] m_IsRepG2Decoders = new short[12];

	public short[] m_IsRep0LongDecoders = new short[192];

	/**
	 * One 6-bit slot tree for each value of FileUtils.getLenToPosState, giving slots 0–63.
	 */
	public BitTreeDecoder[] m_PosSlotDecoder = new BitTreeDecoder[4];

	/**
	 * Shared by the reverse bit trees of slots 4–13; the largest index used is 113, from slot 13:
	 * startIndex 96 - 13 - 1 = 82 plus a tree index below 32.
	 */
	public short[] m_PosDecoders = new short[114];

	public BitTreeDecoder m_PosAlignDecoder = new BitTreeDecoder(4, 0);

	public LengthDecoder m_LenDecoder = new LengthDecoder();
	public LengthDecoder m_RepLenDecoder = new LengthDecoder();

	public LiteralDecoder m_LiteralDecoder = new LiteralDecoder();

	/**
	 * -1 marks unset properties, so the first setProperties call always sizes the window.
	 */
	public int m_DictionarySize = -1;
	public int m_DictionarySizeCheck = -1;

	/**
	 * numPosStates - 1; ANDing the output position with it gives the position state.
	 */
	public int m_PosStateMask;

	/**
	 * Decodes a length offset in three ranges: a first choice bit of 0 gives 0–7 from a
	 * per-position low tree, a second choice bit of 0 gives 8–15 from a mid tree, otherwise 16–271
	 * from the shared 8-bit high tree; callers add 2.
	 */
	public class LengthDecoder {
		public short[] m_Choice = new short[2];
		public BitTreeDecoder[] m_LowCoder = new BitTreeDecoder[16];
		public BitTreeDecoder[] m_MidCoder = new BitTreeDecoder[16];
		public BitTreeDecoder m_HighCoder = new BitTreeDecoder(8, 0);
		public int m_NumPosStates = 0;

		/**
		 * Only grows: trees for position states already created are kept, and the 16-slot arrays
		 * cap numPosStates at 16, which pb <= 4 in setProperties ensures.
		 */
		public void setNumPosStates(int numPosStates) {
			for (; m_NumPosStates < numPosStates; m_NumPosStates++) {
				m_LowCoder[m_NumPosStates] = new BitTreeDecoder(3, 0);
				m_MidCoder[m_NumPosStates] = new BitTreeDecoder(3, 0);
			}
		}

		/**
		 * Must follow setNumPosStates, since only the first m_NumPosStates trees exist.
		 */
		public void init() {
			ByteMatrix.initBitModels(m_Choice);
			for (int posState = 0; posState < m_NumPosStates; posState++) {
				m_LowCoder[posState].init();
				m_MidCoder[posState].init();
			}
			m_HighCoder.init();
		}

		public int decode(ByteMatrix rangeDecoder, int posState) throws IOException {
			if (rangeDecoder.decodeBit(m_Choice, 0) == 0)
				return m_LowCoder[posState].decode(rangeDecoder);
			int symbol = 8;
			if (rangeDecoder.decodeBit(m_Choice, 1) == 0)
				symbol += m_MidCoder[posState].decode(rangeDecoder);
			else {
				symbol += 8;
				symbol += m_HighCoder.decode(rangeDecoder);
			}
			return symbol;
		}
	}

	/**
	 * coders holds 1 << (lc + lp) tables of 0x300 models: indexes 1–0xFF serve the plain byte tree
	 * and 0x100–0x2FF serve the matched-literal trees chosen by the match byte's current bit.
	 */
	public class LiteralDecoder {
		public class LiteralProbs {
			public short[] probs = new short[0x300];
		}

		public LiteralProbs[] coders;
		public int lp, lc;
		public int lpMask;
	}

	public LzmaDecoder() {
		for (int i = 0; i < 4; i++)
			m_PosSlotDecoder[i] = new BitTreeDecoder(6, 0);
	}

	/**
	 * The first byte packs (pb * 5 + lp) * 9 + lc; e.g. 93 gives lc 3, remainder 10, lp 0, pb 2.
	 * Bytes 1–4 hold the dictionary size little-endian, and a last byte of 0x80 or more makes it
	 * negative, which is rejected.
	 */
	public boolean setProperties(byte []properties) {
		if (properties.length < 5)
			return false;
		int val = properties[0] & 0xFF;
		int lc = val % 9, remainder = val / 9;
		int lp = remainder % 5, pb = remainder / 5;
		int dictionarySize = 0;
		for (int i = 0; i < 4; i++)
			dictionarySize += (properties[1 + i] & 0xFF) << (i * 8);
		if (lc <= 8 && lp <= 4 && pb <= 4) {
			// Literal tables are reallocated only when lc or lp change; decode resets their
			// contents in any case.
			if (m_LiteralDecoder.coders == null || m_LiteralDecoder.lc != lc || m_LiteralDecoder.lp != lp) {
				m_LiteralDecoder.lp = lp;
				m_LiteralDecoder.lpMask = (1 << lp) - 1;
				m_LiteralDecoder.lc = lc;
				int numStates = 1 << (lp + lc);
				m_LiteralDecoder.coders = new LiteralDecoder.LiteralProbs[numStates];
				for (int i = 0; i < numStates; i++)
					m_LiteralDecoder.coders[i] = m_LiteralDecoder.new LiteralProbs();
			}
			int numPosStates = 1 << pb;
			m_LenDecoder.setNumPosStates(numPosStates);
			m_RepLenDecoder.setNumPosStates(numPosStates);
			m_PosStateMask = numPosStates - 1;
		} else
			return false;
		if (dictionarySize < 0)
			return false;
		// The window is reallocated and its positions reset only when the dictionary size changes;
		// a size of 0 counts as 1 for the distance check in decode.
		if (m_DictionarySize != dictionarySize) {
			m_DictionarySize = dictionarySize;
			m_DictionarySizeCheck = Math.max(m_DictionarySize, 1);
			// The output window holds at least 4096 bytes
			int windowSize = Math.max(m_DictionarySizeCheck, 4096);
			if (m_OutWindow.buffer == null || m_OutWindow.windowSize != windowSize)
				m_OutWindow.buffer = new byte[windowSize];
			m_OutWindow.windowSize = windowSize;
			m_OutWindow.pos = 0;
			m_OutWindow.streamPos = 0;
		}
		return true;
	}

	/**
	 * Decodes until outSize bytes are produced, or with a negative outSize until the end marker;
	 * returns false on an invalid distance, and an IOException escapes unchecked. setProperties
	 * must have returned true first.
	 */
	public boolean decode(InputStream inStream, OutputStream outStream, long outSize) {
		try {
			m_RangeDecoder.stream = inStream;
			// flush is called before the stream is replaced, and both positions reset so output
			// starts at window offset 0.
			m_OutWindow.flush();
			m_OutWindow.stream = null;
			m_OutWindow.stream = outStream;
			m_OutWindow.streamPos = 0;
			m_OutWindow.pos = 0;

			ByteMatrix.initBitModels(m_IsMatchDecoders);
			ByteMatrix.initBitModels(m_IsRep0LongDecoders);
			ByteMatrix.initBitModels(m_IsRepDecoders);
			ByteMatrix.initBitModels(m_IsRepG0Decoders);
			ByteMatrix.initBitModels(m_IsRepG1Decoders);
			ByteMatrix.initBitModels(m_IsRepG2Decoders);
			ByteMatrix.initBitModels(m_PosDecoders);

			int i;
			int numCoders = 1 << (m_LiteralDecoder.lc + m_LiteralDecoder.lp);
			for (i = 0; i < numCoders; i++)
				ByteMatrix.initBitModels(m_LiteralDecoder.coders[i].probs);
			for (i = 0; i < 4; i++)
				m_PosSlotDecoder[i].init();
			m_LenDecoder.init();
			m_RepLenDecoder.init();
			m_PosAlignDecoder.init();
			ByteMatrix rd = m_RangeDecoder;

			rd.code = 0;
			rd.range = 0xFFFFFFFF;
			for (i = 0; i < 5; i++)
				rd.code = (rd.code << 8) | ((InputStream)rd.stream).read();

			int state = 0, rep0 = 0, rep1 = 0, rep2 = 0, rep3 = 0;
			int len;
			byte prevByte = 0;
			long nowPos64 = 0;
			while (outSize < 0 || nowPos64 < outSize) {
				int pos_state = (int) nowPos64 & m_PosStateMask;
				// Context index for the match flag, laid out as in m_IsMatchDecoders.
				int rs = (state << 4) + pos_state;
				if (rd.decodeBit(m_IsMatchDecoders, rs) == 0) {
					// The literal coder depends on the position and the high bits of the previous byte
					LiteralDecoder.LiteralProbs probs = m_LiteralDecoder.coders[((m_LiteralDecoder.lpMask & (int) nowPos64) << m_LiteralDecoder.lc)
							+ ((prevByte & 0xFF) >>> (8 - m_LiteralDecoder.lc))];
					// After a match, the byte rep0 + 1 back in the window guides decoding bit by
					// bit until a decoded bit differs from it, and the rest of the byte then uses
					// the plain tree. With lc 3 and lp 0 the table above comes from the previous
					// byte's top bits, e.g. 0xE5 picks coder 7.
					if (!FileUtils.isLiteralState(state)) {
	                    int symbol = 1;
	                    int matchIndex = m_OutWindow.pos - rep0 - 1;
	                    if (matchIndex < 0)
	                        matchIndex += m_OutWindow.windowSize;
	                    byte matchByte = m_OutWindow.buffer[matchIndex];
	                    do {
	                        int matchBit = (matchByte >> 7) & 1;
	                        matchByte <<= 1;
	                        int bit = rd.decodeBit(probs.probs,
	                                (matchBit + 1) * 0x100 + symbol);
	                        symbol = (symbol << 1) | bit;
	                        if (matchBit != bit) {
	                            while (symbol < 0x100)
	                                symbol = (symbol << 1) | rd.decodeBit(probs.probs, symbol);
	                            break;
	                        }
	                    } while (symbol < 0x100);
	                    prevByte = (byte) symbol;
	                } else {
	                    int symbol = 1;
	                    // symbol starts at 1 and gains one bit per step, so it reaches 0x100 or
	                    // more after exactly eight bits and its low byte is the literal.
	                    do {
	                        symbol = (symbol << 1) | rd.decodeBit(probs.probs, symbol);
	                    } while (symbol < 0x100);
	                    prevByte = (byte) symbol;
	                }
					m_OutWindow.buffer[m_OutWindow.pos++] = prevByte;
					// The window is flushed as soon as it fills, before the next write into it.
					if (m_OutWindow.pos >= m_OutWindow.windowSize)
						m_OutWindow.flush();
					state = FileUtils.updateStateLiteral(state);
	                nowPos64++;
				} else {
					if (rd.decodeBit(m_IsRepDecoders, state) == 1) {
						len = 0;
						// A G0 bit of 0 reuses rep0; if IsRep0Long is then 0 it is a short rep
						// copying a single byte, and the nonzero len skips length decoding.
						if (rd.decodeBit(m_IsRepG0Decoders, state) == 0) {
							if (rd.decodeBit(m_IsRep0LongDecoders, rs) == 0) {
								state = FileUtils.updateStateShortRep(state);
								len = 1;
							}
						} else {
							// The chosen older distance moves to rep0 and the ones above it shift
							// down one place, so the four slots stay ordered by recency.
							int distance;
							if (rd.decodeBit(m_IsRepG1Decoders, state) == 0)
								distance = rep1;
							else {
								if (rd.decodeBit(m_IsRepG2Decoders, state) == 0)
									distance = rep2;
								else {
									distance = rep3;
	                                rep3 = rep2;
	                            }
								rep2 = rep1;
							}
							rep1 = rep0;
							rep0 = distance;
						}
						if (len == 0) {
							len = m_RepLenDecoder.decode(rd, pos_state) + 2;
							state = FileUtils.updateStateRep(state);
						}
					} else {
						// A new match pushes the recent distances down, dropping rep3, before rep0
						// is replaced.
						rep3 = rep2;
						rep2 = rep1;
						rep1 = rep0;

						len = 2 + m_LenDecoder.decode(rd, pos_state);
						state = FileUtils.updateStateMatch(state);
						int posSlot = m_PosSlotDecoder[FileUtils.getLenToPosState(len)].decode(rd);
						// Slots 0–3 are the distance itself; higher slots give a base of 2 or 3
						// shifted left by numDirectBits plus that many extra bits, e.g. slot 4
						// yields 4 or 5 and slot 14 yields 128–191.
						if (posSlot >= 4) {

							int numDirectBits = (posSlot >> 1) - 1;
							rep0 = ((2 | (posSlot & 1)) << numDirectBits);
							if (posSlot < 14) {
								// Reverse bit tree decoding over the shared position models
								int startIndex = rep0 - posSlot - 1;
								int index = 1;
								int symbol = 0;
								for (int bitIndex = 0; bitIndex < numDirectBits; bitIndex++) {
									int bit = rd.decodeBit(m_PosDecoders, startIndex + index);
									index = (index << 1) + bit;
									symbol |= bit << bitIndex;
								}
								rep0 += symbol;
							} else {
								// Direct bits decoded without probability models
								int directBits = 0;
								// Each fixed-probability bit halves range; t is 1 when code is
								// below range, giving bit 0, otherwise range is subtracted and the
								// bit is 1. A new input byte is shifted in once range drops below
								// 2^24.
								for (int numBits = numDirectBits - 4; numBits != 0; numBits--) {
									rd.range >>>= 1;
									int t = (rd.code - rd.range) >>> 31;
									rd.code -= (t - 1) & rd.range;
									directBits = (directBits << 1) | (1 - t);
									if ((rd.range & ~0xFFFFFF) == 0) {
										rd.code = (rd.code << 8) | ((InputStream) rd.stream).read();
										rd.range <<= 8;
									}
								}
								rep0 += (directBits << 4);
								// Low bits come from the align decoder, in reverse order
								int index = 1;
								int alignBits = 0;
								for (int bitIndex = 0; bitIndex < m_PosAlignDecoder.numBitLevels; bitIndex++) {
									int bit = rd.decodeBit(m_PosAlignDecoder.models, index);
									index = (index << 1) + bit;
									alignBits |= bit << bitIndex;
								}
								rep0 += alignBits;
								// A distance of all one bits (-1) is the end marker and leaves the
								// loop; any other negative value fails the decode.
								if (rep0 < 0) {
									if (rep0 == -1)
										break;
									return false;
								}
							}
						} else
							rep0 = posSlot;
					}
					// A distance must point inside the output produced so far and inside the
					// dictionary.
					if (rep0 >= nowPos64 || rep0 >= m_DictionarySizeCheck) {
						return false;
					}
					// Copy len bytes from rep0 + 1 bytes back in the window
					int copyIndex = m_OutWindow.pos - rep0 - 1;
					if (copyIndex < 0)
						copyIndex += m_OutWindow.windowSize;
					// Copying one byte at a time lets a source that overlaps the destination
					// repeat a pattern, e.g. rep0 0 and len 4 writes the previous byte four times;
					// copyIndex wraps to the start of the circular window.
					for (int remaining = len; remaining != 0; remaining--) {
						if (copyIndex >= m_OutWindow.windowSize)
							copyIndex = 0;
						m_OutWindow.buffer[m_OutWindow.pos++] = m_OutWindow.buffer[copyIndex++];
						if (m_OutWindow.pos >= m_OutWindow.windowSize)
							m_OutWindow.flush();
					}
	                nowPos64 += len;
	                // prevByte becomes the last byte written, looking back to the window's end
	                // when pos is 0.
	                int lastIndex = m_OutWindow.pos - 1;
	                if (lastIndex < 0)
	                    lastIndex += m_OutWindow.windowSize;
	                prevByte = m_OutWindow.buffer[lastIndex];
	            }
			}
			// Writes out what remains in the window, then detaches both streams so the decoder
			// keeps no stream references after returning.
			m_OutWindow.flush();
			m_OutWindow.flush();
			m_OutWindow.stream = null;
			m_RangeDecoder.stream = null;
			return true;
		} catch (IOException e) {
			// The throw satisfies the compiler because sneakyThrow is declared to return
			// RuntimeException, though it always throws the IOException itself.
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
