package com.syterix.mylibpinyin;

/**
 * 资源文件定义类
 * 
 */
public final class R{
	private R(){}
}
