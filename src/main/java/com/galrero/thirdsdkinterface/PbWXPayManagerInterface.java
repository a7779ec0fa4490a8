package com.galrero.thirdsdkinterface;

public interface PbWXPayManagerInterface {
}
