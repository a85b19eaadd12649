package j$.util.stream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

public final class DesugarCollectors {
  static final Set<Collector.Characteristics> CH_NOID = Collections.<Collector.Characteristics>emptySet();

  static final Set<Collector.Characteristics> CH_UNORDERED_NOID = Collections.unmodifiableSet(
      EnumSet.<Collector.Characteristics>of(Collector.Characteristics.UNORDERED));

  static class CollectorImpl<T, A, R> implements Collector<T, A, R> {
    private final Supplier<A> supplier;

    private final BiConsumer<A, T> accumulator;

    private final BinaryOperator<A> combiner;

    private final Function<A, R> finisher;

    private final Set<Collector.Characteristics> characteristics;

    CollectorImpl(Supplier<A> supplier, BiConsumer<A, T> accumulator, BinaryOperator<A> combiner, Function<A, R> finisher, Set<Collector.Characteristics> characteristics) {
      this.supplier = supplier;
      this.accumulator = accumulator;
      this.combiner = combiner;
      this.finisher = finisher;
      this.characteristics = characteristics;
    }

    @Override
    public BiConsumer<A, T> accumulator() {
      return this.accumulator;
    }

    @Override
    public Supplier<A> supplier() {
      return this.supplier;
    }

    @Override
    public BinaryOperator<A> combiner() {
      return this.combiner;
    }

    @Override
    public Function<A, R> finisher() {
      return this.finisher;
    }

    @Override
    public Set<Collector.Characteristics> characteristics() {
      return this.characteristics;
    }
  }

public static<T>Collector<T, ?, List<T>> toUnmodifiableList()
  {
    return new CollectorImpl<T, List<T>, List<T>>((Supplier<List<T>>) ArrayList::new, List::add, (left, right) ->
              {
                left.addAll(right);
                return left;
              }

              , list -> (List<T>)ImmutableLists.unmodifiableCopy(list.toArray()), CH_NOID);
  }
}
