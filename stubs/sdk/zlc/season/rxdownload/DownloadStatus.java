// Replacement for RxDownload's DownloadStatus (the library is not served): bytes done of the total.
package zlc.season.rxdownload;

import java.util.Locale;

public class DownloadStatus {
    private final long downloadSize;
    private final long totalSize;

    DownloadStatus(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    public String getPercent() {
        return totalSize > 0 ? String.format(Locale.US, "%.2f%%", downloadSize * 100.0 / totalSize) : "0.00%";
    }
}
