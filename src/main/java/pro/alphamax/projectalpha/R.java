package pro.alphamax.projectalpha;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 0x7f050043;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 0x7f070075;
    public static int ic_launcher_foreground = 0x7f070076;
    public static int splash = 0x7f070086;

    private drawable() {}
  }

  public static final class id {
    public static int widget_app_name = 0x7f0800cb;
    public static int widget_change = 0x7f0800cc;
    public static int widget_direction = 0x7f0800cd;
    public static int widget_funding = 0x7f0800ce;
    public static int widget_ls_ratio = 0x7f0800cf;
    public static int widget_oi_change = 0x7f0800d0;
    public static int widget_price = 0x7f0800d1;
    public static int widget_root = 0x7f0800d2;
    public static int widget_rsi = 0x7f0800d3;
    public static int widget_symbol = 0x7f0800d4;
    public static int widget_time = 0x7f0800d5;
    public static int widget_trade = 0x7f0800d6;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 0x7f0b001c;
    public static int widget_price = 0x7f0b002d;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0c0000;
    public static int ic_launcher_foreground = 0x7f0c0001;
    public static int ic_launcher_round = 0x7f0c0002;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0e001c;
    public static int custom_url_scheme = 0x7f0e0036;
    public static int package_name = 0x7f0e0039;
    public static int title_activity_main = 0x7f0e003c;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f0f0005;
    public static int AppTheme_NoActionBar = 0x7f0f0006;
    public static int AppTheme_NoActionBarLaunch = 0x7f0f0007;

    private style() {}
  }

  public static final class xml {
    public static int config = 0x7f110000;
    public static int file_paths = 0x7f110001;
    public static int network_security_config = 0x7f110002;
    public static int widget_price_info = 0x7f110003;

    private xml() {}
  }
}
