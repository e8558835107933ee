/*
 * Declares a one-method callback that is handed an ISktScanObject when run.
 */
package com.belvomex.scanner;

import com.BelvoMex.ScanAPI.ISktScanObject;

interface ICommandContextCallback
{
    void run(ISktScanObject scanObject);
}
