package com.dalvano.mifei.annotation;

/**
 * 注释
 * 表示这个字段不为空，不能为null
 */
public @interface NotNull {

}
