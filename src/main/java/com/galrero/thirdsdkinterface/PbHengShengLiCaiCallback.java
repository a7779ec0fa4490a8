package com.galrero.thirdsdkinterface;

public interface PbHengShengLiCaiCallback {
}
