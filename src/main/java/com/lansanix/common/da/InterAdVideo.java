package com.lansanix.common.da;

public interface InterAdVideo {
    void adOk();
    void close();
}
