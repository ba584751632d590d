package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

/**
 * A new picture code: strSeq echoes the request's, strInternalId is the picture's id to send
 * with the answer, imgByte the image itself.
 */
public class GetPicCodeAck implements IUdbResult {

    public String strSeq;
    public String strInternalId;
    /**
     * Never null from UdbGetPicReq; a reply without an image gives an empty array.
     */
    public byte[] imgByte;
    // 0 success
    public int uRes;
}
