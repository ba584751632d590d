package com.yy.androidlib.util.apache;

import java.util.LinkedHashMap;

/** A map that keeps its keys in the order they were put. */
public class MapWithIndex<K, V> extends LinkedHashMap<K, V> {
}
