/*
 * Generic match predicate with two shared raw-typed constants: MATCHED accepts every input and
 * UNMATCHED rejects every input, null included, since neither reads its argument.
 */
package com.ai.aif.log4x.config;

/**
 * 过滤器对象定义，以实现一些拦截、匹配功能。<BR>
 * 
 */
public interface Filter<T> {

    /**
     * 根据相应的匹配逻辑对传入的参数进行匹配，符合预期的返回true。
     * 
     * @param t
     *            待匹配对象
     * @return 符合匹配逻辑返回true，否则false
     */
    boolean match(T t);

    /**
     * 返回匹配的过滤器。
     */
    public static final Filter MATCHED = new Filter<Object>() {

        @Override
        public boolean match(Object t) {
            return true;
        }

    };

    /**
     * 返回不匹配的过滤器。
     */
    public static final Filter UNMATCHED = new Filter<Object>() {

        @Override
        public boolean match(Object t) {
            return false;
        }

    };

}
