package com.galrero.pbmobile.customui.render.line.lines;


public class PbFibonacciLine extends PbLineItem {
}
