package compression;

import java.io.IOException;
import java.io.OutputStream;

// Output window of the LZMA decoder: decoded bytes collect in buffer and are flushed to stream
public class OutWindow {
	public byte[] buffer;
	public int pos;
	public int windowSize = 0;
	public int streamPos;
	public OutputStream stream;

	public void flush() throws IOException {
		int size = pos - streamPos;
		if (size == 0)
			return;
		stream.write(buffer, streamPos, size);
		if (pos >= windowSize)
			pos = 0;
		streamPos = pos;
	}
}
