package j$.util.stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableLists {
  // Copies the elements into an unmodifiable list, rejecting null elements.
  public static <T> List<T> unmodifiableCopy(T[] models) {
    List<T> storage = new ArrayList<T>(models.length);
    for (final T model : models) {
      Objects.requireNonNull(model);
      storage.add(model);
    }
    return Collections.unmodifiableList(storage);
  }
}
