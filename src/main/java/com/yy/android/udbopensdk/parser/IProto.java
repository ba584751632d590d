package com.yy.android.udbopensdk.parser;

/**
 * A parsed protocol object, told apart by its uri.
 */
public interface IProto {

    /**
     * Returns the UdbProto.Type that tells which protocol object this is.
     */
    UdbProtoParser.UdbProto.Type getUri();
}
