/*
 * Serializes a value into a JSON request body. The adapter writes through a JsonWriter into an
 * in-memory buffer as UTF-8, and the bytes are wrapped with a JSON media type.
 */
package app.gson;

import app.net.body.BodyConverter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

public final class GsonRequestBodyConverter<T> implements BodyConverter {

  public static final MediaType MEDIA_TYPE = MediaType
      .get("application/json; charset=UTF-8");
  public static final Charset UTF_8 = Charset.forName("UTF-8");

  public final Gson gson;
  public final TypeAdapter<T> adapter;

  public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @SuppressWarnings("unchecked")
  @Override
  public final Object convert(Object value) throws IOException {
    Buffer buffer = new Buffer();
    // Encodes in UTF-8 so the bytes match the charset declared in MEDIA_TYPE.
    Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
    JsonWriter jsonWriter = gson.newJsonWriter(writer);
    adapter.write(jsonWriter, (T) value);
    // Closing flushes characters held by the writers into the buffer. If it were skipped, the body
    // could be truncated or empty.
    jsonWriter.close();
    // Reading drains the buffer into an immutable ByteString, so the body no longer depends on the
    // buffer.
    return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
  }
}
