package com.galrero.thirdsdkinterface;

public interface PbInfoCollectionInterface {
}
