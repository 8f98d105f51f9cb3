package com.brilezo.cube.render;

public final class ScreenMapper {
    //Position information conversion
    public static float scaleX;
    //Position information conversion
    public static float scaleY;
    //Position information conversion
    public static float invScaleX;
    //Position information conversion
    public static float invScaleY;
    //Screen horizontal center point
    public static int screenCenterX;
    //Screen vertical center point
    public static int screenCenterY;
    //Horizontal coordinate length, half the width of the view
    public static float halfViewWidth;
    //Longitudinal coordinate length, half of the height of the view
    public static float halfViewHeight;

    /**
     * Must run before any mapping below, since the static fields start at zero. Example: screen
     * width 1080 and view width 2 give screenCenterX 540, halfViewWidth 1 and invScaleX 2/1080.
     */
    public static void initScreen(int screenWidth, int screenHeight,
                           float viewWidth, float viewHeight) {
        //The scaling ratio of the abscissa
        scaleX = screenWidth / viewWidth;
        //The vertical coordinate scaling ratio
        scaleY = screenHeight / viewHeight;
        //Horizontal coordinate scaling ratio
        invScaleX = viewWidth / screenWidth;
        //The vertical coordinate scaling ratio
        invScaleY = viewHeight / screenHeight;
        //Get the horizontal center point of the screen
        screenCenterX = screenWidth >> 1;
        //Get the vertical center point of the screen
        screenCenterY = screenHeight >> 1;
        //Half the width of the view
        halfViewWidth = viewWidth / 2;
        //Half of the height of the view
        halfViewHeight = viewHeight / 2;
    }

    /**
     * Vertices are packed as x, y, z triples; only x and y change and z is kept. Example with the
     * numbers above: x = 1080 becomes (1080 - 540) * 2/1080 = 1.0.
     */
    public static void normalizeVertices(float[] vertices) {
        short count=(short)(vertices.length);
        for (short i=0;i<count;i+=3){
            //Conversion abscissa, screen center point is the coordinate origin
            vertices[i] = (vertices[i] - screenCenterX) * invScaleX;
            //Conversion ordinate (screen center point as the coordinate origin, the positive direction opposite to the screen coordinates)
            vertices[i + 1] = (-vertices[i + 1] + screenCenterY) * invScaleX;
        }
    }

    /**
     * Subtracts dx and dy from each x, y pair. SpriteRenderer passes -x and -y to move a quad by
     * +x and +y.
     */
    public static void offsetVertices(float[] vertices, float dx, float dy) {
        int length=vertices.length;
        for (byte i=0;i<length;i+=3){
            //Conversion abscissa
            vertices[i] = vertices[i] - dx;
            //Conversion ordinate
            vertices[i + 1] = vertices[i + 1] - dy;
        }
    }
}
