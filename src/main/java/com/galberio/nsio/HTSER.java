package com.galberio.nsio;

import java.io.InputStream;

public class HTSER extends Protocol
{

    /**  
    * Accepts nothing; this protocol always reports success.
    * 
    * @param cmd		the request made previously
    * @param risp		the stream the answer would be read from
    * @return			always 0
    */
    @Override
    public int accept(byte[] cmd, InputStream risp)
    {
        // Bytes in the stream are never consumed here, so they stay queued.
        return 0;
    }
}
