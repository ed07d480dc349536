/*
 * Response entity whose result holds a single string, scalar, alongside the fields inherited from
 * BaseEntity.
 */
package com.jalnodex.wkdz.model;

public class DynamicHost extends BaseEntity{

    private static final long serialVersionUID = 3477003136604988268L;
    private DyHost result;

    public DyHost getResult() {
        return result;
    }

    public void setResult(DyHost result) {
        this.result = result;
    }

    /**
     * Inner non-static class, so each DyHost is tied to an enclosing DynamicHost instance.
     */
    public class DyHost{
        private String scalar;

        public String getScalar() {
            return scalar;
        }

        public void setScalar(String scalar) {
            this.scalar = scalar;
        }
    }
}
