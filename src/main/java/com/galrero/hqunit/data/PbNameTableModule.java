package com.galrero.hqunit.data;

/**
 * Holder the quote module fills with a market's name table.
 */
public class PbNameTableModule {
}
