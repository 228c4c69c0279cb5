/*
 * Converts colors between HSL and RGB. HSL takes hue in degrees and saturation and lightness in
 * percent, and RGB channels are integers from 0 to 255.
 */
package org.apache.poi.commonxml.utils;

public class ColorSpaceConverter {
    
    /*
     * This converts hsl color format to rgb color format
     * @return its an array with {R,G,B} values
     */
    public static short[] HSLtoRGB(double h, double sl, double l){
        double R = 0, G = 0, B = 0;
        double temp3R, temp3G, temp3B;
        double temp1, temp2;

        // Zero saturation is a gray: each channel is lightness scaled to 255 and truncated, so l =
        // 50 gives 127.
        if (sl == 0){
            R =(short) (l / 100 * 255);
            G =(short) (l / 100 * 255);
            B =(short) (l / 100 * 255);
        }
        else{
            // temp2 and temp1 are the upper and lower channel levels. For example, h = 0, sl =
            // 100, l = 50 takes the else branch, giving temp2 = 1 and temp1 = 0.
            if (l < 50)
                temp2 = (l / 100) * (1 + (sl / 100)); 
            else
                temp2 = (l / 100) + (sl / 100) - (sl / 100) * (l / 100);

            temp1 = 2 * (l / 100) - temp2;

            h = h / 360;

            // Each channel samples the hue a third of a turn apart. One wrap into 0..1 is enough
            // while h lies within 0 to 360.
            temp3R = h + (double) 1 / 3;
            temp3G = h;
            temp3B = h - (double) 1 / 3;

            if (temp3R < 0) temp3R = temp3R + 1;
            else if (temp3R > 1) temp3R = temp3R - 1;

            if (temp3G < 0) temp3G = temp3G + 1;
            else if (temp3G > 1) temp3G = temp3G - 1;

            if (temp3B < 0) temp3B = temp3B + 1;
            else if (temp3B > 1) temp3B = temp3B - 1;

            // Piecewise ramp: it rises over the first sixth, stays at temp2 up to one half, falls
            // until two thirds, then stays at temp1. In the red example, temp3R = 1/3 gives R =
            // temp2, while G and B come out 0, so the result is {255, 0, 0}.
            if (6 * temp3R < 1) R = temp1 + 6 * (temp2 - temp1) * temp3R;
            else if (2 * temp3R < 1) R = temp2;
            else if (3 * temp3R < 2) R = temp1 + (temp2 - temp1) * ((0.6666666666666666) - temp3R) * 6;
            else R = temp1;

            if (6 * temp3G < 1) G = temp1 + 6 * (temp2 - temp1) * temp3G;
            else if (2 * temp3G < 1) G = temp2;
            else if (3 * temp3G < 2) G = temp1 + (temp2 - temp1) * ((0.6666666666666666) - temp3G) * 6;
            else G = temp1;

            if (6 * temp3B < 1) B = temp1 + 6 * (temp2 - temp1) * temp3B;
            else if (2 * temp3B < 1) B = temp2;
            else if (3 * temp3B < 2) B = temp1 + (temp2 - temp1) * ((0.6666666666666666) - temp3B) * 6;
            else B = temp1;

            B = B * 255;
            G = G * 255;
            R = R * 255;
        }
        return new short[]{(short) R, (short) G, (short) B};
    }
    
     /*
     * This converts RGB color format to hsl color format
     * @return its an array with {H,S,L} values
     */
    public static double[] RGBToHSL(int r, int g, int b){
        float maxValue = 0, minValue = 0, delMax = 0;
        float H = 0, S = 0, L = 0;
        float delR, delG, delB;
        float R = r/255.0F;
        float G = g/255.0F;
        float B = b/255.0F;
        // Finds the largest and smallest channel with at most three comparisons.
        if(R > G) {
            minValue = G;
            maxValue = R;
        } else {
            minValue = R;
            maxValue = G;
        }
        if(B>maxValue) maxValue=B;
        if(B<minValue) minValue=B;
        delMax = maxValue - minValue;
        L = (maxValue+minValue)/2;

        if(delMax==0){
            H=0;
            S=0;
        } else{
            // For pure red (255, 0, 0), L = 0.5 selects the second saturation formula and S = 1;
            // delB equals delG, so H = 0 and the method returns {0, 100, 50}.
            if(L<0.5) 
                S=delMax/(maxValue+minValue);
            else 
                S=delMax/(2-maxValue-minValue);
            delR = (((maxValue-R)/6)+(delMax/2))/delMax;
            delG = (((maxValue-G)/6)+(delMax/2))/delMax;
            delB = (((maxValue-B)/6)+(delMax/2))/delMax;
            // Compares with a small tolerance rather than ==, and the first channel that matches
            // the maximum decides the hue sector.
            if(Math.abs(R-maxValue)<0.0000001) 
                H=delB-delG;
            else if(Math.abs(G-maxValue)<0.0000001) 
                H=(1f/3)+delR-delB;
            else if(Math.abs(B-maxValue)<0.0000001) 
                H=(2f/3)+delG-delR;
            if(H<0) 
                H+=1;
            if(H>1) 
                H-=1;
        }
        
        return new double[]{H*360, S*100, L*100};
    }
    
}
