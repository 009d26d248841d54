window.gameBooted = true;
