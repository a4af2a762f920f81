/*
 * Wraps a raw byte array as an Apache HTTP request entity.
 */
package com.welviren.mkx.model;

import org.apache.http.entity.ByteArrayEntity;

public class FileUploadEntity extends ByteArrayEntity {

    public FileUploadEntity(byte[] b) {
        super(b);
    }
}
