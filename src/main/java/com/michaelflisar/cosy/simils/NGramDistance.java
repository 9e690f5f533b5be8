/*
 * Scores how alike two strings are with an n-gram edit distance: each position of s is compared as
 * a window of gramSize characters against each window of t, in a Levenshtein-style table that
 * keeps only two rows. Substitutions cost the fraction of window characters that differ. The
 * result is 1 minus the distance divided by the longer string length.
 */
package com.michaelflisar.cosy.simils;

public class NGramDistance
{
    private int gramSize;

    public NGramDistance(int gramSize)
    {
        this.gramSize = gramSize;
    }

    public NGramDistance() 
    {
        this(2);
    }

    public float similarity(String s, String t)
    {
        int sl = s.length();
        int tl = t.length();

        if (sl == 0 || tl == 0) 
        {
            // Two empty strings score 1; one empty and one non-empty string score 0.
            return (sl == tl) ? 1 : 0;
        }

        // strings shorter than the n-gram size are compared position by position
        if (sl < gramSize || tl < gramSize)
        {
        	int matches = 0;
        	for (int i = 0; i < Math.min(sl, tl); i++)
        		if (s.charAt(i) == t.charAt(i))
        			matches++;
        	// Example with gramSize 2: "a" against "ab" has 1 matching position out of a longer
        	// length of 2, so the score is 0.5.
        	return matches / (float) Math.max(sl, tl);
        }
        
        // sa is s with gramSize-1 leading NUL characters, so the window starting at sa[i-1] ends
        // at s[i-1]; for "ab" and gramSize 2 it is {0,'a','b'}.
        char[] sa = new char[sl + gramSize - 1];
        for (int i=0; i<sa.length; i++)
        {
            if (i < gramSize - 1)
            {
                sa[i] = 0;
            }
            else
            {
                sa[i] = s.charAt(i - gramSize + 1);
            }
        }

        float p[];
        float d[];
        int gsl;
        
        // p is the finished previous row and d the row being filled, both indexed by position in
        // s.
        p = new float[sl+1]; 
        d = new float[sl+1];
        gsl = gramSize;
        
        char[] t_j = new char[gsl]; // jth n-gram of t
        int n_matches = gsl;

        for (int i = 0; i <= sl; i++)
        {
            // Row 0 holds the cost of deleting the first i grams of s.
            p[i] = i;
        }
        for (int j = 1; j <= tl; j++)
        {
            // The first gsl-1 grams of t get the same left padding of NUL characters as sa.
            if (j < gsl)
            {
                for (int ti = 0; ti < gsl - j; ti++)
                {
                   t_j[ti] = 0;
                }
                for (int ti = gsl - j; ti < gsl; ti++)
                {
                   t_j[ti] = t.charAt(ti - (gsl -j));
                }
            }
            else
            {
                t_j = t.substring(j - gsl, j).toCharArray();
            }
            d[0] = j;
            for (int i = 1; i <= sl; i++)
            {
                int cost = 0;
                // cost counts differing characters; n_matches drops for each padding position that
                // meets padding, so agreeing padding is left out of the denominator.
                n_matches = gsl;
                for (int ni = 0; ni < gsl; ni++)
                {
                    if(sa[i-1+ni] != t_j[ni])
                    { 
                        cost++;
                    }
                    else if (sa[i-1+ni] == 0)
                    { 
                        n_matches--;
                    }
                }
                // Example with gramSize 2: {'a','b'} against {'a','c'} gives 1/2 = 0.5, and
                // {0,'a'} against {0,'b'} gives 1/1 = 1.
                float ec = cost / (float) n_matches;
                // Insertion and deletion cost 1, and substitution costs ec.
                d[i] = Math.min(
                    Math.min(d[i - 1] + 1, p[i] + 1),  
                    p[i - 1] + ec);
            }
            // Swapping the rows makes p the finished row, so p[sl] holds the full distance after
            // the last j.
            float[] _d = p;
            p = d; 
            d = _d;
        } 
        
        // Dividing by the longer length scales the distance before it is turned into a similarity.
        float cost = p[sl] / (float) Math.max(tl, sl);

        float simil = 1.0f - cost;
        
        return simil;
    }

    @Override
    public int hashCode()
    {
        // The hash uses only gramSize and the class, the same fields that equals compares.
        return (1427 * gramSize * this.getClass().hashCode());
    }

    @Override
    public boolean equals(Object that)
    {
        if (this == that)
        {
            return true;
        }
        if (that == null || getClass() != that.getClass())
        {
            return false;
        }
        NGramDistance obj = (NGramDistance) that;
        if (obj.gramSize != this.gramSize)
        {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
    	return "ngram("+gramSize+")";
    }
}
