package com.ralrotro.drawing;

/**
 * The margins of a drawing graph: the constant margins its bounds are grown by, and the
 * original margins kept beside them. Each setter sets its own value only.
 */
public class TSGraphTailor
{
    private double leftMargin = 10;
    private double rightMargin = 10;
    private double bottomMargin = 10;
    private double topMargin = 10;
    private double originalLeftMargin = 10;
    private double originalRightMargin = 10;
    private double originalBottomMargin = 10;
    private double originalTopMargin = 10;

    /** Returns the left constant margin. */
    public double getLeftConstantMargin()
    {
        return leftMargin;
    }

    /** Returns the right constant margin. */
    public double getRightConstantMargin()
    {
        return rightMargin;
    }

    /** Returns the bottom constant margin. */
    public double getBottomConstantMargin()
    {
        return bottomMargin;
    }

    /** Returns the top constant margin. */
    public double getTopConstantMargin()
    {
        return topMargin;
    }

    /** Sets the left constant margin. */
    public void setLeftConstantMargin(double margin)
    {
        leftMargin = margin;
    }

    /** Sets the right constant margin. */
    public void setRightConstantMargin(double margin)
    {
        rightMargin = margin;
    }

    /** Sets the bottom constant margin. */
    public void setBottomConstantMargin(double margin)
    {
        bottomMargin = margin;
    }

    /** Sets the top constant margin. */
    public void setTopConstantMargin(double margin)
    {
        topMargin = margin;
    }

    /** Returns the original left constant margin. */
    public double getOriginalLeftConstantMargin()
    {
        return originalLeftMargin;
    }

    /** Returns the original right constant margin. */
    public double getOriginalRightConstantMargin()
    {
        return originalRightMargin;
    }

    /** Returns the original bottom constant margin. */
    public double getOriginalBottomConstantMargin()
    {
        return originalBottomMargin;
    }

    /** Returns the original top constant margin. */
    public double getOriginalTopConstantMargin()
    {
        return originalTopMargin;
    }

    /** Sets the original left constant margin. */
    public void setOriginalLeftConstantMargin(double margin)
    {
        originalLeftMargin = margin;
    }

    /** Sets the original right constant margin. */
    public void setOriginalRightConstantMargin(double margin)
    {
        originalRightMargin = margin;
    }

    /** Sets the original bottom constant margin. */
    public void setOriginalBottomConstantMargin(double margin)
    {
        originalBottomMargin = margin;
    }

    /** Sets the original top constant margin. */
    public void setOriginalTopConstantMargin(double margin)
    {
        originalTopMargin = margin;
    }

    /** Takes the eight margins of the other tailor (a cloned graph keeps its margins). */
    void copy(TSGraphTailor other)
    {
        leftMargin = other.leftMargin;
        rightMargin = other.rightMargin;
        bottomMargin = other.bottomMargin;
        topMargin = other.topMargin;
        originalLeftMargin = other.originalLeftMargin;
        originalRightMargin = other.originalRightMargin;
        originalBottomMargin = other.originalBottomMargin;
        originalTopMargin = other.originalTopMargin;
    }
}
