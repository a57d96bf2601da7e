/*
 * Maps small non-negative int keys to non-negative int values through an array indexed directly by
 * key, with -1 marking an empty slot. Keys must lie in 0 to capacity-1, where the default capacity
 * is 32. Each key can be put only once; a second put fails the state check.
 */
package com.braneria.sdk.utils;

import java.util.Arrays;

public class FastIntMap {

  private static final int DEFAULT_CAPACITY = 32;

  private final int capacity;
  private int [] bucket;

  public FastIntMap() {
      capacity = DEFAULT_CAPACITY;
      bucket = new int[capacity];
      Arrays.fill(bucket, -1);
  }

  public FastIntMap(int capacity) {
    Preconditions.checkState(capacity > 0, "'capacity must > 0");
    this.capacity = capacity;
    bucket = new int[capacity];
    Arrays.fill(bucket, -1);
  }

  public void put(int key, int value) {
    Preconditions.checkArgument(key >= 0 && key < capacity, "'key' is out of range");
    Preconditions.checkArgument(value >= 0, "'value' must be a positive integer");
    Preconditions.checkState(bucket[key] == -1, "'key' already existed");
    this.bucket[key] = value;
  }

  public boolean contains(int key) {
    Preconditions.checkArgument(key >= 0 && key < capacity, "'key' is out of range");
    return (bucket[key] != -1);
  }

  public int get(int key) {
    Preconditions.checkArgument(key >= 0 && key < capacity, "'key' is out of range");
    // Returns -1 for a key that was never put.
    return bucket[key];
  }
}
