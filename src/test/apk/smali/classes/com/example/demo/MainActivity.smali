.class public Lcom/example/demo/MainActivity;
.super Landroid/app/Activity;

.field private helper:Lcom/example/demo/util/Helper;

.method public constructor <init>()V
    .registers 1
    invoke-direct {p0}, Landroid/app/Activity;-><init>()V
    return-void
.end method

.method protected onCreate(Landroid/os/Bundle;)V
    .registers 3
    invoke-super {p0, p1}, Landroid/app/Activity;->onCreate(Landroid/os/Bundle;)V
    const v0, 0x7f030000
    invoke-virtual {p0, v0}, Lcom/example/demo/MainActivity;->setContentView(I)V
    return-void
.end method
