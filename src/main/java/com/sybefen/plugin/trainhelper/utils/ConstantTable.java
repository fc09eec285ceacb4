package com.sybefen.plugin.trainhelper.utils;

/**
 * Description: 常量表
 */
public class ConstantTable {
}
