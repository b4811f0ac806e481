package com.fenneLin.json;

/**
 * Nesting state. DANGLING_KEY means a key is waiting for its value.
 */
enum JsonScope {
  EMPTY_ARRAY,      //空数组
  NONEMPTY_ARRAY,   //有元素数组
  EMPTY_OBJECT,     //空对象
  DANGLING_KEY,     //key
  NONEMPTY_OBJECT,  //有元素对象
  NULL;             //空
}
