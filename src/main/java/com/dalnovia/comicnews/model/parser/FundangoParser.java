package com.dalnovia.comicnews.model.parser;

/** This source's feed is plain RSS, read by TVGuideParser. */
public class FundangoParser extends TVGuideParser {
}
