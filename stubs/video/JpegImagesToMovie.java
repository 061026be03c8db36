/*
 * Encodes a list of JPEG files into a QuickTime movie through JMF: the inner pull source reads
 * each file whole into one key-frame buffer, timestamped at its index divided by the frame rate,
 * and a realized processor passes these buffers to a file data sink. buildVideo blocks until the
 * processor reports end of media or an error, closes the processor, then waits for the sink's end
 * of stream or error before closing the sink; any exception is printed and not rethrown.
 */
package video;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.media.Buffer;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataSink;
import javax.media.EndOfMediaEvent;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Processor;
import javax.media.ProcessorModel;
import javax.media.Time;
import javax.media.datasink.DataSinkErrorEvent;
import javax.media.datasink.DataSinkEvent;
import javax.media.datasink.DataSinkListener;
import javax.media.datasink.EndOfStreamEvent;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.FileTypeDescriptor;
import javax.media.protocol.PullBufferDataSource;
import javax.media.protocol.PullBufferStream;

/**
 * Replacement for the movie writer that is not part of this repository. It hands the work to the
 * Java Media Framework (javax.media:jmf): the JPEG files are fed, in the given order, as the one
 * video track of a processor whose output is a QuickTime file.
 */
public class JpegImagesToMovie {

	public void buildVideo(int _width, int _height, int _frameRate, String _outFile, Vector<String> _jpegFiles) {
		try {
			VideoFormat format = new VideoFormat(VideoFormat.JPEG, new Dimension(_width, _height),
					Format.NOT_SPECIFIED, Format.byteArray, _frameRate);
			Processor processor = Manager.createRealizedProcessor(new ProcessorModel(
					new ImageSource(format, _jpegFiles), new Format[] { format },
					new ContentDescriptor(FileTypeDescriptor.QUICKTIME)));
			DataSink sink = Manager.createDataSink(processor.getDataOutput(),
					new MediaLocator(new File(_outFile).toURI().toURL()));
			final CountDownLatch mediaDone = new CountDownLatch(1);
			final CountDownLatch fileDone = new CountDownLatch(1);
			processor.addControllerListener(new ControllerListener() {
				public void controllerUpdate(ControllerEvent _e) {
					if (_e instanceof EndOfMediaEvent || _e instanceof ControllerErrorEvent) {
						mediaDone.countDown();
					}
				}
			});
			sink.addDataSinkListener(new DataSinkListener() {
				public void dataSinkUpdate(DataSinkEvent _e) {
					if (_e instanceof EndOfStreamEvent || _e instanceof DataSinkErrorEvent) {
						fileDone.countDown();
					}
				}
			});
			sink.open();
			sink.start();
			processor.start();
			mediaDone.await();
			// closing the processor makes the QuickTime multiplexer write the movie header
			processor.close();
			fileDone.await();
			sink.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One video stream whose frames are the bytes of the JPEG files.
	 */
	class ImageSource extends PullBufferDataSource implements PullBufferStream {
		private VideoFormat format;
		private Vector<String> files;
		private int next = 0;

		ImageSource(VideoFormat _format, Vector<String> _files) {
			format = _format;
			files = _files;
		}

		public PullBufferStream[] getStreams() {
			return new PullBufferStream[] { this };
		}

		public void read(Buffer _buffer) throws IOException {
			if (next >= files.size()) {
				_buffer.setEOM(true);
				_buffer.setOffset(0);
				_buffer.setLength(0);
				return;
			}
			File f = new File(files.get(next));
			byte[] data = new byte[(int) f.length()];
			FileInputStream in = new FileInputStream(f);
			int read = 0;
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
			in.close();
			_buffer.setData(data);
			_buffer.setOffset(0);
			_buffer.setLength(data.length);
			_buffer.setFormat(format);
			_buffer.setSequenceNumber(next);
			_buffer.setTimeStamp((long) (next * 1e9 / format.getFrameRate()));
			_buffer.setFlags(_buffer.getFlags() | Buffer.FLAG_KEY_FRAME);
			next++;
		}

		public Format getFormat() {
			return format;
		}

		public boolean willReadBlock() {
			return false;
		}

		public boolean endOfStream() {
			return next >= files.size();
		}

		public ContentDescriptor getContentDescriptor() {
			return new ContentDescriptor(ContentDescriptor.RAW);
		}

		public long getContentLength() {
			return 0;
		}

		public String getContentType() {
			return ContentDescriptor.RAW;
		}

		public void connect() {
		}

		public void disconnect() {
		}

		public void start() {
		}

		public void stop() {
		}

		public Time getDuration() {
			return DURATION_UNKNOWN;
		}

		public Object[] getControls() {
			return new Object[0];
		}

		public Object getControl(String _type) {
			return null;
		}
	}
}
