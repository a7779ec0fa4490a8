package com.galrero.thirdsdkinterface;

public interface PbTXOcrManagerInterface {
}
