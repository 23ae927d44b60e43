/*
 * Builds Gson-based body converters for the client. Each call resolves a TypeAdapter for the
 * requested Type through the shared Gson instance. Request bodies are serialized by
 * GsonRequestBodyConverter, while response bodies are handed to ActionRunnable along with the Gson
 * instance and the adapter.
 */
package app.gson;

import app.runnable.ActionRunnable;

import app.net.body.RetrofitClient;
import app.net.body.ConverterFactory;
import app.net.body.BodyConverter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * A converter factory which uses Gson to write request bodies and read response bodies.
 */
public final class GsonConverterFactory extends ConverterFactory {

  public final Gson gson;

  public GsonConverterFactory(Gson gson) {
    this.gson = gson;
  }

  @Override
  public final BodyConverter requestBodyConverter(final Type type,
      final Annotation[] parameterAnnotations, final Annotation[] methodAnnotations,
      final RetrofitClient retrofit) {

    // TypeToken keeps generic parameters, such as List<Foo>, so Gson chooses an adapter for the
    // full type and not only the raw class.
    TypeToken<?> typeToken = TypeToken.get(type);
    final TypeAdapter<?> adapter = gson.getAdapter(typeToken);
    return new GsonRequestBodyConverter<>(gson, adapter);
  }

  @Override
  public final BodyConverter responseBodyConverter(final Type type,
      final Annotation[] annotations, final RetrofitClient retrofit) {

    TypeToken<?> typeToken = TypeToken.get(type);
    TypeAdapter<?> adapter = gson.getAdapter(typeToken);
    // The annotations and client arguments are not used; only the type decides which adapter is
    // chosen.
    return new ActionRunnable(18, gson, adapter, false);
  }
}
